/*
 * The game's start: builds the engine, its scene with the eight layers, the physics world and the
 * smoke, hands them to AnimationManager and runs its loop each frame. Tilt from the accelerometer
 * is the gravity that steers the spider.
 */
package com.lanlevik.caveescape;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.badlogic.gdx.math.Vector2;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.particle.emitter.PointParticleEmitter;
import org.anddev.andengine.entity.particle.initializer.VelocityInitializer;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.extension.physics.box2d.FixedStepPhysicsWorld;

public class CaveEscapeActivity extends Activity implements SensorEventListener {
	protected Engine mEngine;
	protected AnimationManager mAnimationManager;
	private SensorManager mSensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the camera is the display's size in pixels
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		final float cameraWidth = metrics.widthPixels;
		final float cameraHeight = metrics.heightPixels;

		mEngine = new Engine();
		final Scene scene = new Scene();
		for (int i = AnimationManager.mainMenuLayer; i <= AnimationManager.creditsLayer; i++) {
			scene.attachChild(new Entity());
		}
		mEngine.setScene(scene);

		// no world gravity: the manager sets the velocities itself
		final FixedStepPhysicsWorld physicsWorld = new FixedStepPhysicsWorld(60, new Vector2(0.0f, 0.0f), false);
		scene.registerUpdateHandler(physicsWorld);

		final PointParticleEmitter smokeEmitter = new PointParticleEmitter(cameraWidth / 2.0f, cameraHeight / 2.0f);
		final VelocityInitializer smokeVelocity = new VelocityInitializer(0.0f, 0.0f, -300.0f, -280.0f);

		mAnimationManager = new AnimationManager(this, mEngine, physicsWorld, "gfx/", cameraWidth, cameraHeight, 1.0f, smokeEmitter, smokeVelocity);
		mAnimationManager.createAnimations();

		// the game loop
		scene.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				if (mAnimationManager.checkIfChangeDirectionNeeded()) {
					mAnimationManager.directionChange();
				}
				mAnimationManager.updatePhysicsWorld();
			}
		});

		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEngine.start();
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		mEngine.stop();
		super.onPause();
	}

	// tilting right makes values[0] negative, which steers right
	@Override
	public void onSensorChanged(SensorEvent event) {
		mAnimationManager.setGravity(-event.values[0], event.values[1]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
