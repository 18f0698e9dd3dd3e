/*
 * Stand-in for AndEngine GLES1's AnimatedSprite: a sprite of one tile that steps through a range
 * of tiles as updates pass; nothing is drawn.
 */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends Sprite {
	protected int mCurrentTileIndex;
	private long[] mFrameDurations;
	private int mFirstTileIndex;
	private int mFrameCount;
	private int mFrame;
	private float mFrameMillis;
	private boolean mLoop;
	private boolean mAnimationRunning;

	public AnimatedSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
	}

	@Override
	public TiledTextureRegion getTextureRegion() {
		return (TiledTextureRegion)super.getTextureRegion();
	}

	public void animate(long[] pFrameDurations, int pFirstTileIndex, int pLastTileIndex, boolean pLoop) {
		mFrameDurations = pFrameDurations;
		mFirstTileIndex = pFirstTileIndex;
		mFrameCount = pLastTileIndex - pFirstTileIndex + 1;
		mLoop = pLoop;
		mFrame = 0;
		mFrameMillis = 0.0f;
		mCurrentTileIndex = pFirstTileIndex;
		mAnimationRunning = true;
	}

	public void stopAnimation() {
		mAnimationRunning = false;
	}

	public boolean isAnimationRunning() {
		return mAnimationRunning;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (mAnimationRunning) {
			mFrameMillis += pSecondsElapsed * 1000.0f;
			// moves on while the current frame has been shown for its duration
			while (mAnimationRunning && mFrameMillis >= mFrameDurations[mFrame]) {
				mFrameMillis -= mFrameDurations[mFrame];
				if (mFrame + 1 < mFrameCount) {
					mFrame++;
				} else if (mLoop) {
					mFrame = 0;
				} else {
					mAnimationRunning = false;
				}
			}
			mCurrentTileIndex = mFirstTileIndex + mFrame;
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
}
