/*
 * Stand-in for AndEngine GLES1's Box2D extension PhysicsConnector: ties a shape to a body, so the
 * shape's centre follows the body's position; the flags are not read, and rotation is not drawn.
 */
package org.anddev.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.sprite.Sprite;

public class PhysicsConnector implements IUpdateHandler {
	public static final float PIXEL_TO_METER_RATIO_DEFAULT = 32.0f;

	final Sprite mShape;
	private final Body mBody;

	public PhysicsConnector(Sprite pShape, Body pBody, boolean pUpdatePosition, boolean pUpdateRotation) {
		mShape = pShape;
		mBody = pBody;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		final Vector2 position = mBody.getPosition();
		mShape.setPosition(position.x * PIXEL_TO_METER_RATIO_DEFAULT - mShape.getWidth() / 2.0f, position.y * PIXEL_TO_METER_RATIO_DEFAULT - mShape.getHeight() / 2.0f);
	}
}
