/*
 * What a Box2D body carries as its user data: a name for its kind, its sprite and the box size in
 * pixels that the body was made with.
 */
package com.lanlevik.caveescape;

import org.anddev.andengine.entity.sprite.Sprite;

public class BodyUserData {
	public final String name;
	public final Sprite sprite;
	public final float width;
	public final float height;

	public BodyUserData(String newName, Sprite newSprite, float newWidth, float newHeight) {
		name = newName;
		sprite = newSprite;
		width = newWidth;
		height = newHeight;
	}
}
