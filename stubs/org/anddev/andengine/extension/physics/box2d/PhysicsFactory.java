/*
 * Stand-in for AndEngine GLES1's Box2D extension PhysicsFactory: makes fixtures and box bodies,
 * taking sizes and positions in pixels.
 */
package org.anddev.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

public class PhysicsFactory {
	public static FixtureDef createFixtureDef(float pDensity, float pElasticity, float pFriction) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		return fixtureDef;
	}

	public static Body createBoxBody(FixedStepPhysicsWorld pPhysicsWorld, float pCenterX, float pCenterY, float pWidth, float pHeight, float pRotation, BodyType pBodyType, FixtureDef pFixtureDef) {
		final float ratio = PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;
		final BodyDef boxBodyDef = new BodyDef();
		boxBodyDef.type = pBodyType;
		boxBodyDef.position.set(pCenterX / ratio, pCenterY / ratio);
		boxBodyDef.angle = MathUtils.degreesToRadians * pRotation;
		final Body boxBody = pPhysicsWorld.mWorld.createBody(boxBodyDef);
		// the box is given by its half sizes, in metres
		final PolygonShape boxPoly = new PolygonShape();
		boxPoly.setAsBox(pWidth / 2.0f / ratio, pHeight / 2.0f / ratio);
		pFixtureDef.shape = boxPoly;
		boxBody.createFixture(pFixtureDef);
		boxPoly.dispose();
		return boxBody;
	}
}
