/*
 * Stand-in for AndEngine GLES1's IUpdateHandler: called once per frame.
 */
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(float pSecondsElapsed);
}
