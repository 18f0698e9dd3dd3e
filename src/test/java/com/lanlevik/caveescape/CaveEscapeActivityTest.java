/*
 * Runs CaveEscapeActivity under Robolectric and checks AnimationManager through its public
 * methods, its private fields read by reflection and the sprites attached to the player layer.
 * Each test calls start(), which adds a shadow accelerometer before the activity is set up, so
 * later tilt() events reach the activity; the activity passes them on as gravity with X negated.
 * Frames come from the engine's handler on the main looper: idle() moves the clock on and runs
 * every frame that falls due, while frames() runs a given number of them. Expected values scale
 * with the camera's pixel size from the display metrics, which is 470 pixels high by default.
 */
package com.lanlevik.caveescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

// Each test starts the game through its Activity and drives AnimationManager with tilts and frames.
@RunWith(RobolectricTestRunner.class)
public class CaveEscapeActivityTest {
	/**
	 * Tolerance for float comparisons; the checks that must be exact pass 0 instead.
	 */
	private static final float DELTA = 0.01f;
	/**
	 * Index into listSpiderAnims by the type * 2 + direction rule, so each animation type owns two
	 * adjacent slots, one for each facing.
	 */
	private static final int JUMP_RIGHT = AnimationManager.ANIM_TYPE_JUMP * 2 + AnimationManager.DIR_RIGHT;
	private static final int JUMP_LEFT = AnimationManager.ANIM_TYPE_JUMP * 2 + AnimationManager.DIR_LEFT;

	private CaveEscapeActivity mActivity;
	private AnimationManager mManager;
	private ShadowSensorManager mSensors;
	private Sensor mAccelerometer;
	/**
	 * Camera size in pixels, read the same way onCreate reads it, so the expected values scale as
	 * the game's do.
	 */
	private float mCameraWidth;
	private float mCameraHeight;

	/**
	 * The accelerometer has to be added to the shadow before the activity is built, because
	 * onResume registers the activity for getDefaultSensor's result, and tilt() only reaches
	 * registered listeners.
	 */
	private void start() {
		mSensors = shadowOf((SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		mAccelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
		mSensors.addSensor(mAccelerometer);
		// setup() takes the activity through create and resume, so the engine has already started
		// and its first frame is posted.
		mActivity = Robolectric.buildActivity(CaveEscapeActivity.class).setup().get();
		mManager = mActivity.mAnimationManager;
		mCameraWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
		mCameraHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The values are the accelerometer's X, Y and Z. onSensorChanged reads only the values and
	 * negates X, so tilt(3, 9.8) sets gravity (-3, 9.8).
	 */
	private void tilt(float x, float y) {
		mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mAccelerometer).setValues(new float[] {x, y, 0.0f}).setTimestamp(0).build());
	}

	/**
	 * The engine posts a frame every 16 ms, so idle(500) runs about 31 frames, each given the time
	 * elapsed on the shadow clock.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// runs the engine's next frames, one at a time
	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/**
	 * Reads a private AnimationManager field by name, so renaming that field makes these tests
	 * fail with NoSuchFieldException.
	 */
	private Object field(String name) throws Exception {
		final Field field = AnimationManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(mManager);
	}

	// the sprite at type * 2 + direction
	private Object sprite(int index) throws Exception {
		return ((List<?>)field("listSpiderAnims")).get(index);
	}

	/**
	 * Reads currSpiderBody again on each call, so it follows whichever body is current after a
	 * type change or a new run.
	 */
	private Vector2 velocity() throws Exception {
		return ((Body)field("currSpiderBody")).getLinearVelocity();
	}

	/**
	 * The spider's current sprite is child 0 of this entity, or child 1 after a death, when the
	 * tombstone takes slot 0.
	 */
	private Entity player() {
		return mActivity.mEngine.getScene().getChild(AnimationManager.playerBallLayer);
	}

	/**
	 * Compares the loaded sizes with fixed pixel sizes times the adjustment factors; the expected
	 * body width is half the jump width. On the 470-pixel screen the run tile comes to 70 ×
	 * 0.98930484 ≈ 69.25 and the body to about 66.26 by 62.
	 */
	private void assertLoaded(float runWidthAdjustment, float jumpWidthAdjustment, float jumpHeightAdjustment) {
		assertEquals(70 * runWidthAdjustment, mManager.getRunAnimTileWidth(), DELTA);
		assertEquals(134 * jumpWidthAdjustment / 2.0f, mManager.getCurrSpiderBodyWidth(), DELTA);
		assertEquals(62 * jumpHeightAdjustment, mManager.getCurrSpiderBodyHeight(), DELTA);
	}

	@Test
	public void startsAndTurnsWithTilt() throws Exception {
		start();
		// A new run faces right in the jump animation.
		assertSame(sprite(JUMP_RIGHT), player().getChild(0));
		final float startX = mManager.getCurrSpiderBodyPosX();
		// A tilt of 3 gives gravity X of -3, so within half a second of frames the loop's
		// direction check turns the spider left and moves it left of where it began.
		tilt(3.0f, 9.8f);
		idle(500);
		assertSame(sprite(JUMP_LEFT), player().getChild(0));
		assertTrue(mManager.getCurrSpiderBodyPosX() < startX);
	}

	@Test
	public void loadsForA470PixelScreen() {
		start();
		assertEquals(470, mCameraHeight, 0);
		assertLoaded(0.98930484f, 0.989011f, 1.0f);
	}

	@Test
	@Config(qualifiers = "h720dp")
	public void loadsForA720PixelScreen() {
		start();
		assertEquals(720, mCameraHeight, 0);
		assertLoaded(1.0f, 1.007326f, 0.99029124f);
	}

	@Test
	public void facesByTiltCarryingPositionAndItem() throws Exception {
		start();
		// Haste is set two seconds before the direction change, so the change happens while haste
		// is still in effect.
		mManager.setNewSpecialItem(AnimationManager.SPECIAL_HASTE);
		idle(2000);
		final float x = mManager.getCurrSpiderBodyPosX();
		final float y = mManager.getCurrSpiderBodyPosY();
		tilt(3.0f, 9.8f);
		// The check and the change are called directly here, not through the loop; the new sprite
		// must keep the old body's position.
		assertTrue(mManager.checkIfChangeDirectionNeeded());
		mManager.directionChange();
		assertSame(sprite(JUMP_LEFT), player().getChild(0));
		assertEquals(x, mManager.getCurrSpiderBodyPosX(), DELTA);
		assertEquals(y, mManager.getCurrSpiderBodyPosY(), DELTA);
		// Repeating the same tilt must not ask for another change.
		tilt(3.0f, 9.8f);
		assertFalse(mManager.checkIfChangeDirectionNeeded());
		// the haste keeps its two seconds: it ends about a second later
		idle(500);
		assertEquals(AnimationManager.SPECIAL_HASTE, mManager.getSpecialOnEffect());
		idle(1000);
		assertEquals(AnimationManager.SPECIAL_NONE, mManager.getSpecialOnEffect());
		assertEquals(AnimationManager.mGravityModifierInitValueX, mManager.getUpdatedMGravityModifierX(), DELTA);
	}

	@Test
	public void setsVelocityFromTiltAndModifiers() throws Exception {
		start();
		tilt(3.0f, 9.8f);
		// Called directly: X velocity is (gravity X - 2.9) × width / 600 and Y is (gravity Y +
		// 2.9) × height / 1024. On a 470-pixel screen Y = 12.7 × 0.459 ≈ 5.83.
		mManager.updatePhysicsWorld();
		assertEquals((-3.0f - 2.9f) * mCameraWidth / 600.0f, velocity().x, DELTA);
		assertEquals((9.8f + 2.9f) * mCameraHeight / 1024.0f, velocity().y, DELTA);
		tilt(-3.0f, 9.8f);
		// During a jump Y velocity stays 0 while X still follows the tilt, here (3 + 2.9) × width
		// / 600.
		mManager.startJumping();
		mManager.updatePhysicsWorld();
		assertEquals((3.0f + 2.9f) * mCameraWidth / 600.0f, velocity().x, DELTA);
		assertEquals(0.0f, velocity().y, 0);
	}

	@Test
	public void switchesTypeKeepingFacingAndPosition() throws Exception {
		start();
		tilt(3.0f, 9.8f);
		// A short run of frames lets the tilt turn the spider left before the type changes.
		idle(100);
		final float x = mManager.getCurrSpiderBodyPosX();
		final float y = mManager.getCurrSpiderBodyPosY();
		// Changing the type keeps the facing, so the left run sprite is chosen, at the same
		// position.
		mManager.setAnimType(AnimationManager.ANIM_TYPE_RUN);
		assertSame(sprite(AnimationManager.ANIM_TYPE_RUN * 2 + AnimationManager.DIR_LEFT), player().getChild(0));
		assertEquals(x, mManager.getCurrSpiderBodyPosX(), DELTA);
		assertEquals(y, mManager.getCurrSpiderBodyPosY(), DELTA);
		// The run animation is still going after a second, while the jump animation started next
		// has stopped within half a second.
		idle(1000);
		assertTrue(mManager.isAnimRunning());
		mManager.setAnimType(AnimationManager.ANIM_TYPE_JUMP);
		assertTrue(mManager.isAnimRunning());
		idle(500);
		assertFalse(mManager.isAnimRunning());
		// the same type again does not restart it
		mManager.setAnimType(AnimationManager.ANIM_TYPE_JUMP);
		assertFalse(mManager.isAnimRunning());
		assertSame(sprite(JUMP_LEFT), player().getChild(0));
	}

	@Test
	public void diesOverATombstone() throws Exception {
		start();
		// With the hi-score status set, the death uses mTombstoneTextureRegion; with it cleared,
		// it uses mTombstoneTextureRegionUnlucky, which is checked after the new run below.
		mManager.setEnteredHiScoreStatus(true);
		mManager.setAnimType(AnimationManager.ANIM_TYPE_DIED);
		// the tombstone goes on first, the died sprite over it
		assertSame(field("mTombstoneTextureRegion"), ((Sprite)player().getChild(0)).getTextureRegion());
		assertSame(sprite(AnimationManager.ANIM_TYPE_DIED * 2), player().getChild(1));
		// The dead spider is placed at width / 2 and height / 2 - 130 × height / 1024. On a
		// 470-pixel screen that gives y = 235 - 59.67 ≈ 175.33.
		assertEquals(mCameraWidth / 2.0f, mManager.getCurrSpiderBodyPosX(), DELTA);
		assertEquals(mCameraHeight / 2.0f - 130.0f * mCameraHeight / 1024.0f, mManager.getCurrSpiderBodyPosY(), DELTA);
		// nothing moves a dead spider
		mManager.setAnimType(AnimationManager.ANIM_TYPE_RUN);
		tilt(3.0f, 9.8f);
		idle(500);
		assertSame(sprite(AnimationManager.ANIM_TYPE_DIED * 2), player().getChild(1));
		assertEquals(mCameraWidth / 2.0f, mManager.getCurrSpiderBodyPosX(), DELTA);
		assertEquals(mCameraHeight / 2.0f - 130.0f * mCameraHeight / 1024.0f, mManager.getCurrSpiderBodyPosY(), DELTA);

		// destroyAnimations followed by createAnimations starts a new run; these tests leave the
		// died state only this way.
		mManager.destroyAnimations();
		mManager.createAnimations();
		mManager.setEnteredHiScoreStatus(false);
		mManager.setAnimType(AnimationManager.ANIM_TYPE_DIED);
		assertSame(field("mTombstoneTextureRegionUnlucky"), ((Sprite)player().getChild(0)).getTextureRegion());
	}

	// applies the item in the next frames and clears the update flag
	private void applyItem(int item, int frameCount) {
		mManager.setNewSpecialItem(item);
		frames(frameCount);
		// isNeedToUpdate turns true once the item takes effect. Clearing it lets assertExpires see
		// it turn true again when the item expires.
		assertTrue(mManager.isNeedToUpdate());
		assertEquals(item, mManager.getSpecialOnEffect());
		mManager.setNeedToUpdate(false);
	}

	// the item ends after more than three seconds, restoring the base values
	private void assertExpires() {
		// At 2.9 s the item is still in effect; by 3.1 s it has ended.
		idle(2900);
		assertFalse(mManager.isNeedToUpdate());
		idle(200);
		assertTrue(mManager.isNeedToUpdate());
		assertEquals(AnimationManager.SPECIAL_NONE, mManager.getSpecialOnEffect());
		assertEquals(AnimationManager.mGravityModifierInitValueX, mManager.getUpdatedMGravityModifierX(), DELTA);
		// The base wall speed is 15.63 × height / 1024, about 7.17 on a 470-pixel screen.
		assertEquals(15.63f * mCameraHeight / 1024.0f, mManager.getUpdatedWallMoveSpeedModifierValue(), DELTA);
	}

	@Test
	public void timedItemsChangeSpeedsThenExpire() throws Exception {
		start();
		// Haste sets both gravity modifiers to 9.7.
		applyItem(AnimationManager.SPECIAL_HASTE, 1);
		assertEquals(9.7f, mManager.getUpdatedMGravityModifierX(), DELTA);
		assertEquals(9.7f, mManager.getUpdatedMGravityModifierY(), DELTA);
		assertExpires();

		applyItem(AnimationManager.SPECIAL_SLOW, 1);
		// Slow takes 14.35 off before scaling: 1.28 × 470 / 1024 ≈ 0.59 on the default screen.
		assertEquals((15.63f - 14.35f) * mCameraHeight / 1024.0f, mManager.getUpdatedWallMoveSpeedModifierValue(), DELTA);
		assertExpires();

		// freeze stops the walls and a jump: the loop then drives Y again
		mManager.startJumping();
		// Freeze needs two frames to show, one more than haste and slow.
		applyItem(AnimationManager.SPECIAL_FREEZE, 2);
		assertEquals(0.0f, mManager.getUpdatedWallMoveSpeedModifierValue(), 0);
		assertNotEquals(0.0f, velocity().y, 0);
		assertExpires();
	}

	@Test
	public void teleportsOnceIntoTheLowerHalf() {
		start();
		// This puts the body at x 0 and y -31, outside the ranges checked below, so passing those
		// checks proves that the teleport moved it.
		mManager.adjustBodyPosFromWall(0.0f, 0.0f);
		mManager.setNewSpecialItem(AnimationManager.SPECIAL_TELEPORT);
		frames(2);
		// w is the scaled jump tile width, h its height
		final float w = 134 * 0.989011f;
		final float h = 62;
		final float x = mManager.getCurrSpiderBodyPosX();
		final float y = mManager.getCurrSpiderBodyPosY();
		// On the 470-pixel screen Y must fall in [173, 408), and X must be at least w / 4 ≈ 33.13.
		assertTrue(x >= w / 4.0f && x < mCameraWidth - w);
		assertTrue(y >= mCameraHeight / 2.0f - h && y < mCameraHeight - h);
		// The teleport is used up on the next frame, and the item goes back to none.
		frames(1);
		assertEquals(AnimationManager.SPECIAL_NONE, mManager.getSpecialOnEffect());
	}

	@Test
	public void jumpsAlongTheSineTable() throws Exception {
		start();
		final float y = mManager.getCurrSpiderBodyPosY();
		mManager.startJumping();
		// startJumping raises the body at once by 40 × height / 1024, which is 18.36 pixels on a
		// 470-pixel screen.
		final float jumpStartY = y - 40.0f * mCameraHeight / 1024.0f;
		assertEquals(jumpStartY, mManager.getCurrSpiderBodyPosY(), DELTA);
		// The nine frames set Y to jumpStartY minus sin(0°, 10° … 80°) × 70 × height / 1024. At
		// 80° on 470 pixels the body is 31.64 above the start.
		for (int i = 0; i < 9; i++) {
			frames(1);
			assertEquals(jumpStartY - (float)Math.sin(Math.toRadians(i * 10)) * 70.0f * mCameraHeight / 1024.0f, mManager.getCurrSpiderBodyPosY(), DELTA);
		}
		// Y velocity stays 0 through the jump. The tenth frame ends the jump and restores the
		// downward 2.9 × height / 1024, about 1.33 here.
		assertEquals(0.0f, velocity().y, 0);
		frames(1);
		assertEquals(2.9f * mCameraHeight / 1024.0f, velocity().y, DELTA);
	}

	@Test
	public void haltsMotion() throws Exception {
		start();
		idle(100);
		// stopAnimation in the middle of a jump must zero the modifiers and the velocity, and the
		// jump must not keep moving Y either.
		mManager.startJumping();
		mManager.stopAnimation();
		assertEquals(0.0f, mManager.getUpdatedWallMoveSpeedModifierValue(), 0);
		assertEquals(0.0f, mManager.getUpdatedMGravityModifierX(), 0);
		assertEquals(0.0f, mManager.getUpdatedMGravityModifierY(), 0);
		assertEquals(0.0f, velocity().len(), 0);
		final float y = mManager.getCurrSpiderBodyPosY();
		idle(100);
		assertEquals(y, mManager.getCurrSpiderBodyPosY(), DELTA);
	}

	@Test
	public void placesTheBodyFromAWall() {
		start();
		// Expects x = 5 × 32 = 160 and y = 300 - 62 / 2 = 269.
		mManager.adjustBodyPosFromWall(5.0f, 300.0f);
		assertEquals(5.0f * 32.0f, mManager.getCurrSpiderBodyPosX(), DELTA);
		assertEquals(300.0f - 62.0f / 2.0f, mManager.getCurrSpiderBodyPosY(), DELTA);
	}

	@Test
	public void roofStopsTheSpiderUntilANewRun() throws Exception {
		start();
		idle(100);
		// cpy() takes a copy, because libGDX's getLinearVelocity returns a vector that later calls
		// overwrite.
		final Vector2 before = velocity().cpy();
		// With the roof touched, the tilt, the direction change and the new item are ignored, and
		// the velocity stays as it was.
		mManager.setRoofTouched(true);
		tilt(3.0f, 9.8f);
		mManager.setNewSpecialItem(AnimationManager.SPECIAL_HASTE);
		idle(100);
		assertSame(sprite(JUMP_RIGHT), player().getChild(0));
		assertEquals(before, velocity());
		assertEquals(AnimationManager.SPECIAL_NONE, mManager.getSpecialOnEffect());
		mManager.destroyAnimations();
		// The new run clears the roof state and takes up the tilt given earlier: the spider turns
		// left and moves at (-3 - 2.9) × width / 600.
		mManager.createAnimations();
		idle(100);
		assertSame(sprite(JUMP_LEFT), player().getChild(0));
		assertEquals((-3.0f - 2.9f) * mCameraWidth / 600.0f, velocity().x, DELTA);
	}

	@Test
	public void newRunReplacesSpritesAndBodies() throws Exception {
		start();
		tilt(3.0f, 9.8f);
		idle(100);
		// Dying before the new run leaves a tombstone, which the rebuild must remove so that the
		// player layer keeps only its one sprite.
		mManager.setAnimType(AnimationManager.ANIM_TYPE_DIED);
		mManager.destroyAnimations();
		mManager.createAnimations();
		assertSame(sprite(JUMP_RIGHT), player().getChild(0));
		assertThrows(IndexOutOfBoundsException.class, () -> player().getChild(1));
		// The world must hold six bodies after the rebuild, so the bodies of the previous run must
		// have been destroyed.
		assertEquals(6, ((Body)field("currSpiderBody")).getWorld().getBodyCount());
	}
}
