/*
 * Stand-in for AndEngine GLES1's Box2D extension PhysicsConnectorManager: the world's connectors.
 */
package org.anddev.andengine.extension.physics.box2d;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;

public class PhysicsConnectorManager extends ArrayList<PhysicsConnector> {
	public PhysicsConnector findPhysicsConnectorByShape(Sprite pShape) {
		for (PhysicsConnector physicsConnector : this) {
			if (physicsConnector.mShape == pShape) {
				return physicsConnector;
			}
		}
		return null;
	}
}
