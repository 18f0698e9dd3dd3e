/*
 * Stand-in for AndEngine GLES1's PointParticleEmitter: keeps the point that particles leave from;
 * no particles are drawn.
 */
package org.anddev.andengine.entity.particle.emitter;

public class PointParticleEmitter {
	private float mCenterX;
	private float mCenterY;

	public PointParticleEmitter(float pCenterX, float pCenterY) {
		this.setCenter(pCenterX, pCenterY);
	}

	public void setCenter(float pCenterX, float pCenterY) {
		mCenterX = pCenterX;
		mCenterY = pCenterY;
	}
}
