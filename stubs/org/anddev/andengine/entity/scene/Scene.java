/*
 * Stand-in for AndEngine GLES1's Scene: the root entity that the engine updates each frame.
 */
package org.anddev.andengine.entity.scene;

import org.anddev.andengine.entity.Entity;

public class Scene extends Entity {
}
