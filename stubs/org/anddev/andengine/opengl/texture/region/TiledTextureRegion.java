/*
 * Stand-in for AndEngine GLES1's TiledTextureRegion: a region cut into equal tiles.
 */
package org.anddev.andengine.opengl.texture.region;

public class TiledTextureRegion extends TextureRegion {
	private final int mTileColumns;
	private final int mTileRows;

	public TiledTextureRegion(int pWidth, int pHeight, int pTileColumns, int pTileRows) {
		super(pWidth, pHeight);
		mTileColumns = pTileColumns;
		mTileRows = pTileRows;
	}

	public int getTileWidth() {
		return this.getWidth() / mTileColumns;
	}

	public int getTileHeight() {
		return this.getHeight() / mTileRows;
	}
}
