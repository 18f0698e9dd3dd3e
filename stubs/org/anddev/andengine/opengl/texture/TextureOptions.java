/*
 * Stand-in for AndEngine GLES1's TextureOptions: names the filtering; nothing is drawn.
 */
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
