/*
 * Stand-in for AndEngine GLES1's BitmapTextureAtlasTextureRegionFactory: makes regions from the
 * app's assets, sized by the image itself; the pixels are not uploaded anywhere.
 */
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	/**
	 * The atlas and the texture position are ignored. AndEngine adds the image to the atlas at
	 * that spot; this stub adds nothing.
	 */
	public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas pBitmapTextureAtlas, Context pContext, String pAssetPath, int pTexturePositionX, int pTexturePositionY, int pTileColumns, int pTileRows) {
		final BitmapFactory.Options bounds = readBounds(pContext, pAssetPath);
		return new TiledTextureRegion(bounds.outWidth, bounds.outHeight, pTileColumns, pTileRows);
	}

	public static TextureRegion createFromAsset(BitmapTextureAtlas pBitmapTextureAtlas, Context pContext, String pAssetPath, int pTexturePositionX, int pTexturePositionY) {
		final BitmapFactory.Options bounds = readBounds(pContext, pAssetPath);
		return new TextureRegion(bounds.outWidth, bounds.outHeight);
	}

	// decodes only the image's size
	private static BitmapFactory.Options readBounds(Context pContext, String pAssetPath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			// A missing asset throws here, whereas AndEngine only logs the IOException and carries
			// on.
			throw new IllegalArgumentException("Failed loading asset: " + sAssetBasePath + pAssetPath, e);
		}
		return options;
	}
}
