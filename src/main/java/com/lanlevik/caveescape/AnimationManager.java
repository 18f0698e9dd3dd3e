/*
 * Manages the player character: six animated sprites, one per animation type (run, jump, died) and
 * facing (right, left), each tied to its own Box2D body through a physics connector. Only the
 * current pair is active and attached to the player layer. The game loop feeds tilt gravity
 * through setGravity, calls checkIfChangeDirectionNeeded and then directionChange, pushes velocity
 * with updatePhysicsWorld, and switches types with setAnimType; each swap carries the body
 * position and the special-item state over to the new sprite. Special items are queued by
 * setNewSpecialItem and applied inside the sprite's frame update, which changes the wall speed and
 * gravity modifiers and raises needToUpdate. Jumps are scripted by moving the body along a
 * precomputed sine table rather than by physics, and textures load in the constructor before
 * createAnimations can build the sprites.
 */
package com.lanlevik.caveescape;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.particle.emitter.PointParticleEmitter;
import org.anddev.andengine.entity.particle.initializer.VelocityInitializer;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.physics.box2d.FixedStepPhysicsWorld;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.util.Vector2Pool;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimationManager {	
	// Animation types
	/**
	 * Type values double as list offsets: type * 2 + direction indexes listSpiderAnims, so run
	 * uses slots 0-1, jump 2-3 and died 4-5.
	 */
	public static final short 			ANIM_TYPE_RUN = 0;
	public static final short 			ANIM_TYPE_JUMP = 1;
	public static final short 			ANIM_TYPE_DIED = 2;
	
	// Animation direction
	/**
	 * Only DIR_RIGHT and DIR_LEFT are used here, as the +0 or +1 facing offset added to type * 2.
	 */
	public static final short			DIR_RIGHT = 0;
	public static final short			DIR_LEFT = 1;
	public static final short			DIR_UP = 2;
	public static final short			DIR_DOWN = 3;

	// Frame count for each animations (Run, jump, and die)
	/**
	 * Each count must fit the tiles in its sheet: run 24 of 5x5=25, jump 18 of 5x4=20, died 61 of
	 * 5x13=65.
	 */
	public static final int 			ANIM_FRAMECOUNT_RUN = 24;
	public static final int 			ANIM_FRAMECOUNT_JUMP = 18;
	public static final int 			ANIM_FRAMECOUNT_DIED = 61;
	public static final int 			ANIM_FRAMECOUNT_LAND = 22;
	
	// Layers
	/**
	 * Layers are child indexes of the engine scene; this class attaches only to
	 * getChild(playerBallLayer), so the scene must already hold at least five children.
	 */
	public static final short 			mainMenuLayer = 0;
	public static final short 			BGLayer = 1;
	public static final short 			platformLayer = 2;
	public static final short 			inGameLayer = 3;
	public static final short 			playerBallLayer = 4;
	public static final short 			ratingLayer = 5;
	public static final short 			highScoreLayer = 6;
	public static final short 			creditsLayer = 7;
	
	// engine and physics references
	protected	Engine							mEngine;
	protected 	FixedStepPhysicsWorld 			mPhysicsWorld;
	protected	Context							thisContext;
	
	// related to wall speed and gravity
	public static final float					wallSpawnIntervalInitValue = 250.0f;
	public static final float					wallMoveSpeedModifierInitValueOrigin = 15.63f; // base value for a 1024 px high screen
	/**
	 * Base gravity modifiers added to tilt gravity in updatePhysicsWorld; haste adds 6.8 to each,
	 * giving 9.7, and stopAnimation sets them to zero.
	 */
	public static final float					mGravityModifierInitValueX = 2.9f;
	public static final float					mGravityModifierInitValueY = 2.9f;
	
	// texture altas and tiled texture regions
	private	final ArrayList<TiledTextureRegion> listSpiderAnimTextures = new ArrayList<TiledTextureRegion>();
	/**
	 * The texture list above is filled by loadTextures in the order run right, run left, jump
	 * right, jump left, died right, died left; these two lists are filled by createAnimations in
	 * that same order, so the texture, sprite and body at one index belong together.
	 */
	private ArrayList<Spider> listSpiderAnims = new ArrayList<Spider>();
	private ArrayList<Body> listSpiderAnimBodies = new ArrayList<Body>();
	
	private BitmapTextureAtlas	mSpiderAnimTexture00;
	private TiledTextureRegion	mSpiderRunRightTextureRegion;
	private TiledTextureRegion	mSpiderRunLeftTextureRegion;
	private TiledTextureRegion	mSpiderJumpRightTextureRegion;
	private TiledTextureRegion 	mSpiderJumpLeftTextureRegion;

	private BitmapTextureAtlas	mSpiderAnimTexture01;
	private TiledTextureRegion	mSpiderDiedRightTextureRegion;
	
	private BitmapTextureAtlas	mSpiderAnimTexture02;
	private TiledTextureRegion	mSpiderDiedLeftTextureRegion;
	
	private BitmapTextureAtlas	mTombstoneTexture;
	private TextureRegion		mTombstoneTextureRegion;
	private TextureRegion		mTombstoneTextureRegionUnlucky;

	/**
	 * Scaled on-screen width of one run frame, computed once in loadTextures.
	 */
	private float runAnimTileWidth;
	/**
	 * Chooses which tombstone region setAnimType shows on death, so it must be set before the
	 * switch to ANIM_TYPE_DIED.
	 */
	private boolean enteredHiScore;
	
	/**
	 * The one sprite and body pair currently attached and active; every other pair stays inactive
	 * and detached.
	 */
	private Spider currSpiderAnim;
	private Body currSpiderBody;
	/**
	 * Raised when a special item starts or ends so the caller rereads the speed and gravity
	 * modifiers; it stays set until setNeedToUpdate or initVariables clears it.
	 */
	private boolean needToUpdate;
	/**
	 * While true, direction changes, velocity updates and special-item handling are all skipped,
	 * just as they are once the died type is active.
	 */
	private boolean roofTouched;
	/**
	 * Facing last recorded by checkIfChangeDirectionNeeded; it picks the +0 or +1 slot in the
	 * sprite lists.
	 */
	private short ballDirection;
	private short currAnimType;
	/**
	 * The item last applied by the sprite's update, exposed through getSpecialOnEffect.
	 */
	private short specialOnEffect;
	private float heightScaleReference;
	private float widthScaleReference;
	private float wallMoveSpeedModifierValue;
	private float wallMoveSpeedModifierInitValue;
	/**
	 * Sprite Y saved whenever a pair is swapped in, and readable or overwritable through
	 * getLastHeight and setLastHeight.
	 */
	private float lastHeight;
	private float mGravityModifierX;
	private float mGravityModifierY;
	/**
	 * Latest tilt gravity from setGravity; the sign of X decides the facing and the sign of the X
	 * modifier.
	 */
	private float mGravityX;
	private float mGravityY;
	/**
	 * Shared with the caller; the sprite recenters the emitter every frame, and special items
	 * change the velocity range.
	 */
	private PointParticleEmitter smokeParticleEmitter;
	private VelocityInitializer smokeParticleVelocity;
	private Random rndNum;
	
	// special items
	/**
	 * Item codes stored on the current Spider; SPECIAL_NONE means no item is pending or running.
	 */
	protected static final short			SPECIAL_NONE = -1;
	protected static final short			SPECIAL_TELEPORT = 0;
	protected static final short			SPECIAL_HASTE = 1;
	protected static final short			SPECIAL_SLOW = 2;
	protected static final short			SPECIAL_FREEZE = 3;

	/**
	 * Peak jump offset in pixels for a 1024 px high screen, scaled by heightScaleReference.
	 */
	public static final float 			SINE_HEIGHT = 70;
	
	// for jumping
	private float[] sineArray = new float[ANIM_FRAMECOUNT_JUMP];
	/**
	 * Index into sineArray for the next jump frame; the jump ends when it reaches 9, half of 18.
	 */
	private int jumpSeqNum;
	private boolean isJumping;
	/**
	 * Body Y in pixels at jump start, already lifted by startJumping; each jump frame places the
	 * body at this value minus the sine offset.
	 */
	private float jumpStartPosY;
	
	// path for loading 
	private String assetsPath;
	
	// screen size
	/**
	 * These are static, so every instance shares the size last passed to a constructor; Spider
	 * reads them for sizing and teleporting.
	 */
	private static float scaleFactorWidth;
	private static float scaleFactorHeight;
	private static float CAMERA_WIDTH;
	private static float CAMERA_HEIGHT;
	
	// adjustments on run jump and died animations
	/**
	 * Per-type scale tweaks chosen by screen height in loadTextures; they multiply both the sprite
	 * scale and the body size.
	 */
	private float jumpAnimWidthScaleAdjustment;
	private float jumpAnimHeightScaleAdjustment;
	private float runAnimWidthScaleAdjustment;
	private float runAnimHeightScaleAdjustment;
	private float diedAnimWidthScaleAdjustment;
	private float diedAnimHeightScaleAdjustment;
	
	/**
	 * Player sprite that also runs the per-frame special-item state machine and the scripted jump.
	 * newSpecialItem is the requested item and currSpecialItem the applied one, and any mismatch
	 * triggers the one-time setup branch. Its constructor zeroes the outer ballDirection, so
	 * building the six sprites in createAnimations resets the facing to right.
	 */
	private class Spider extends AnimatedSprite {
		private Body thisBody;
		private TiledTextureRegion thisTextureRegion;
		private float currWidthAdjustment;
		private float currHeightAdjustment;
		private int newSpecialItem;
		private int currSpecialItem;
		/**
		 * Seconds elapsed in the running timed item; reset whenever an item starts or expires.
		 */
		private float accSeconds = 0.0f;
		
		public Spider(float pX, float pY, float widthScaleAdjustment, float heightScaleAdjustment, short type, TiledTextureRegion pTiledTextureRegion) {
			super(pX, pY, pTiledTextureRegion);
			thisTextureRegion = pTiledTextureRegion;
			currWidthAdjustment = widthScaleAdjustment;
			currHeightAdjustment = heightScaleAdjustment;
			this.setScale(currWidthAdjustment * scaleFactorWidth, currHeightAdjustment * scaleFactorHeight);
			ballDirection = DIR_RIGHT;
			newSpecialItem = SPECIAL_NONE;
			currSpecialItem = SPECIAL_NONE;
		}
		
		public void setPhysicsBody(Body newBody) {
			thisBody = newBody;
		}
		
		@Override
		protected void onManagedUpdate(float pSecondsElapsed) {
			// Keeps the smoke on the sprite's visual centre, its position plus half the scaled
			// tile size; a 100x80 tile with all factors at 1 gives (mX+50, mY+40).
			smokeParticleEmitter.setCenter(mX + ((thisTextureRegion.getTileWidth() * currWidthAdjustment) * scaleFactorWidth / 2.0f), mY + ((thisTextureRegion.getTileHeight() * currHeightAdjustment) * scaleFactorHeight / 2.0f));
			if ((currAnimType != ANIM_TYPE_DIED) && (!roofTouched)) {
				// A newly requested item runs its setup branch once; on later frames the else
				// branch runs the active item.
				if (this.currSpecialItem != this.newSpecialItem) {
					switch (newSpecialItem) {
						// Teleport restores normal speed and gravity and cancels any jump here;
						// the actual move happens on the next frame, in the else branch.
						case SPECIAL_TELEPORT:
							smokeParticleVelocity.setVelocity(0.0f, 0.0f, -300.0f, -280.0f);
							wallMoveSpeedModifierValue = wallMoveSpeedModifierInitValue;
							mGravityModifierX = mGravityModifierInitValueX;
							mGravityModifierY = mGravityModifierInitValueY;
							stopJumping();
							break;
						// Haste raises the gravity modifiers to 2.9 + 6.8 = 9.7 for three seconds,
						// with normal wall speed.
						case SPECIAL_HASTE:
							accSeconds = 0.0f;
							mGravityModifierX = mGravityModifierInitValueX + 6.8f;
							mGravityModifierY = mGravityModifierInitValueY + 6.8f;
							smokeParticleVelocity.setVelocity(0.0f, 0.0f, -300.0f, -280.0f);
							wallMoveSpeedModifierValue = wallMoveSpeedModifierInitValue;
							break;
						// Slow lowers the wall speed by 14.35 scaled by height; on a 1024 px
						// screen this gives 15.63 - 14.35 = 1.28.
						case SPECIAL_SLOW:
							accSeconds = 0.0f;
							smokeParticleVelocity.setVelocity(0.0f, 0.0f, -120.0f, -120.0f);
							wallMoveSpeedModifierValue = wallMoveSpeedModifierInitValue - (14.35f * heightScaleReference);
							mGravityModifierX = mGravityModifierInitValueX;
							mGravityModifierY = mGravityModifierInitValueY;
							break;
						// Freeze stops the walls and any jump, while gravity stays at its base
						// value.
						case SPECIAL_FREEZE:
							accSeconds = 0.0f;
							smokeParticleVelocity.setVelocity(0.0f, 0.0f, -2.0f, -1.0f);
							wallMoveSpeedModifierValue = 0.0f;
							mGravityModifierX = mGravityModifierInitValueX;
							mGravityModifierY = mGravityModifierInitValueY;
							stopJumping();
							break;
						// SPECIAL_NONE lands here, so an expired item just records NONE below and
						// raises needToUpdate once more.
						default:
							break;
					}
					// Recording the applied item ends the setup; specialOnEffect exposes it, and
					// needToUpdate asks the caller to reread the modifiers.
					this.currSpecialItem = this.newSpecialItem;
					specialOnEffect = (short)this.newSpecialItem;
					needToUpdate = true;
				} else {
					switch (currSpecialItem) {
						case SPECIAL_TELEPORT:
							// Picks a random Y in the lower half of the screen, from H/2 to H,
							// then lifts it by the scaled sprite height and converts it to metres;
							// with H 800 and a draw of 100 this gives 500 px minus the sprite
							// height.
							float setY = rndNum.nextInt(Math.round(CAMERA_HEIGHT / 2.0f)); // get Y random
							setY += (CAMERA_HEIGHT / 2.0f);
							setY = (setY - ((thisTextureRegion.getTileHeight() * currHeightAdjustment) * scaleFactorHeight)) / PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;
							// With w as the scaled tile width, the random bound is W - 1.25w and a
							// quarter width is added back, so the body X lands in [w/4, W - w);
							// nextInt needs a positive bound, so the camera must be wider than
							// 1.25w.
							float setX = rndNum.nextInt(Math.round(CAMERA_WIDTH - ( ((thisTextureRegion.getTileWidth() * currWidthAdjustment) * scaleFactorWidth) + ((thisTextureRegion.getTileWidth() * currWidthAdjustment) * scaleFactorWidth / 2.0f / 2.0f) )));
							final Vector2 newPos = Vector2Pool.obtain((setX + ((thisTextureRegion.getTileWidth() * currWidthAdjustment) * scaleFactorWidth / 2.0f / 2.0f)) / PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT, setY);
							thisBody.setTransform(newPos, 0);
							Vector2Pool.recycle(newPos);
							// Clearing the request sends the next frame through the setup path
							// with NONE, so the teleport happens exactly once.
							newSpecialItem = SPECIAL_NONE;
							break;
						case SPECIAL_HASTE:
							// Timed items add up frame seconds and expire after more than 3 s,
							// restoring the values they changed and queueing NONE.
							accSeconds += pSecondsElapsed;
							if (accSeconds > 3.0f) {
								accSeconds = 0.0f;
								mGravityModifierX = mGravityModifierInitValueX;
								mGravityModifierY = mGravityModifierInitValueY;
								newSpecialItem = SPECIAL_NONE;
								needToUpdate = true;
							}
							break;
						case SPECIAL_SLOW:
							accSeconds += pSecondsElapsed;
							if (accSeconds > 3.0f) {
								accSeconds = 0.0f;
								smokeParticleVelocity.setVelocity(0.0f, 0.0f, -300.0f, -280.0f);
								wallMoveSpeedModifierValue = wallMoveSpeedModifierInitValue;
								newSpecialItem = SPECIAL_NONE;
								needToUpdate = true;
							}
							break;
						case SPECIAL_FREEZE:
							accSeconds += pSecondsElapsed;
							if (accSeconds > 3.0f) {
								accSeconds = 0.0f;
								smokeParticleVelocity.setVelocity(0.0f, 0.0f, -300.0f, -280.0f);
								wallMoveSpeedModifierValue = wallMoveSpeedModifierInitValue;
								newSpecialItem = SPECIAL_NONE;
								needToUpdate = true;
							}
							break;
						default:
							break;
					}
				}
			}
			
			// The jump runs outside the died and roof guard. Each frame places the body at the
			// start height minus the next sine offset, and because Y grows downward this moves it
			// up. On a 1024 px screen the offsets are 0, 12.2, 23.9 up to 68.9 px over nine
			// frames.
			if (isJumping) {
				float setY = (jumpStartPosY - sineArray[jumpSeqNum]) / PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;
				final Vector2 newPosBody = Vector2Pool.obtain(thisBody.getTransform().getPosition().x, setY);
				thisBody.setTransform(newPosBody, 0);
				Vector2Pool.recycle(newPosBody);
				jumpSeqNum++;
				// only the rising half of the sine table is used
				if (jumpSeqNum >= ANIM_FRAMECOUNT_JUMP / 2) {
					stopJumping();					
				}
			}
		    super.onManagedUpdate(pSecondsElapsed);
		}
	}
	
	/**
	 * Stores the references and screen size, derives the scale references (width against 600 px,
	 * height against 1024 px), loads all textures and builds the jump sine table;
	 * scaleFactorHeight is fixed at 1. loadTextures reads CAMERA_HEIGHT and scaleFactorWidth, so
	 * those are set first. An 800 px high screen gives heightScaleReference 0.78125 and a starting
	 * wall speed of 15.63 * 0.78125 ≈ 12.21.
	 */
	public AnimationManager(Context context, Engine engine, FixedStepPhysicsWorld physicsWorld, String currAssetsPath, float camWidth, float camHeight, float scaleFactorWidthMain, PointParticleEmitter smokePE, VelocityInitializer smokePV) {
		thisContext = context;
		mEngine = engine;
		mPhysicsWorld = physicsWorld;
		assetsPath = currAssetsPath;

		rndNum = new Random(System.currentTimeMillis());		
		
		// remember screen size
		CAMERA_WIDTH = camWidth;
		CAMERA_HEIGHT = camHeight;
		
		scaleFactorWidth = scaleFactorWidthMain;
		scaleFactorHeight = 1;
		
		widthScaleReference = CAMERA_WIDTH / 600.0f;
		heightScaleReference = CAMERA_HEIGHT / 1024.0f;
		
		wallMoveSpeedModifierInitValue = wallMoveSpeedModifierInitValueOrigin * heightScaleReference;
		
		smokeParticleEmitter = smokePE;
		smokeParticleVelocity = smokePV;
		
		this.loadTextures();
		
		// define sine table
		final float sineHeightToUse = SINE_HEIGHT * heightScaleReference;
		// Define jump height using sine
        int deg = 0;
        // Samples 0 to 170 degrees in 10-degree steps into 18 entries; at a scaled height of 70
        // px, entry 9 (90 degrees) is the 70 px peak.
        for (int i = 0; i < ANIM_FRAMECOUNT_JUMP; i++) {
            sineArray[i] = (float)(Math.sin(DegToRad(deg)) * sineHeightToUse);
            deg += 10;
        }
        jumpSeqNum = 0;
        isJumping = false;
        jumpStartPosY = 0.0f;
	}
	
	/**
	 * Picks the per-screen-height tweaks and the atlas size for the two died sheets, 512 up to 480
	 * px high and 1024 above, then loads four atlases into the engine texture manager. A 720 px
	 * high screen falls in the third tier: 1024 atlases, run scale 1.0, jump 1.007326 by
	 * 0.99029124.
	 */
	public void loadTextures() {
		// set base path to the asset manager
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath(assetsPath);
		
		int textureMaxSizeX;
		int textureMaxSizeY;
		
		// adjustments on run jump and died animations per screen height
		if(CAMERA_HEIGHT <= 320.0f) {
			textureMaxSizeX = 512;
			textureMaxSizeY = 512;
			
			diedAnimWidthScaleAdjustment = 0.99085367f;
			diedAnimHeightScaleAdjustment = 0.99335545f;
			runAnimWidthScaleAdjustment = 1.0f;
			runAnimHeightScaleAdjustment = 1.0256411f;
			jumpAnimWidthScaleAdjustment = 0.99264705f;
			jumpAnimHeightScaleAdjustment = 0.987013f;
		} else if(CAMERA_HEIGHT <= 480.0f) {
			textureMaxSizeX = 512;
			textureMaxSizeY = 512;
			
			diedAnimWidthScaleAdjustment = 0.9954233f;
			diedAnimHeightScaleAdjustment = 1.0088692f;
			runAnimWidthScaleAdjustment = 0.98930484f;
			runAnimHeightScaleAdjustment = 1.0169492f;
			jumpAnimWidthScaleAdjustment = 0.989011f;
			jumpAnimHeightScaleAdjustment = 1.0f;
		} else if(CAMERA_HEIGHT <= 854.0f) {
			textureMaxSizeX = 1024;
			textureMaxSizeY = 1024;
			
			diedAnimWidthScaleAdjustment = 0.9984756f;
			diedAnimHeightScaleAdjustment = 1.0049875f;
			runAnimWidthScaleAdjustment = 1.0f;
			runAnimHeightScaleAdjustment = 1.0f;
			jumpAnimWidthScaleAdjustment = 1.007326f;
			jumpAnimHeightScaleAdjustment = 0.99029124f;
		} else {
			textureMaxSizeX = 1024;
			textureMaxSizeY = 1024;
			
			diedAnimWidthScaleAdjustment = 1.0f;
			diedAnimHeightScaleAdjustment = 1.0f;
			runAnimWidthScaleAdjustment = 1.0f;
			runAnimHeightScaleAdjustment = 1.0f;
			jumpAnimWidthScaleAdjustment = 1.0f;
			jumpAnimHeightScaleAdjustment = 1.0f;	
		}
		
		// 1st atlas texture (run and jump anim) holding 4 tiled textures
		mSpiderAnimTexture00 = new BitmapTextureAtlas(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mSpiderRunRightTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mSpiderAnimTexture00, thisContext, "Tarantula_run_right.png", 0, 0, 5, 5);
		mSpiderRunLeftTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mSpiderAnimTexture00, thisContext, "Tarantula_run_left.png", 0, 125, 5, 5);		
		mSpiderJumpRightTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mSpiderAnimTexture00, thisContext, "Tarantula_terjun_right.png", 350, 0, 5, 4);
		mSpiderJumpLeftTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mSpiderAnimTexture00, thisContext, "Tarantula_terjun_left.png", 350, 248, 5, 4);		
		mEngine.getTextureManager().loadTexture(mSpiderAnimTexture00);
			
		// 2nd atlas texture (died anim, right) holding 1 tiled texture
		mSpiderAnimTexture01 = new BitmapTextureAtlas(textureMaxSizeX, textureMaxSizeY, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mSpiderDiedRightTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mSpiderAnimTexture01, thisContext, "Tarantula_mati_right.png", 0, 0, 5, 13);
		mEngine.getTextureManager().loadTexture(mSpiderAnimTexture01);

		// 3rd atlas texture (died anim, left) holding 1 tiled texture
		mSpiderAnimTexture02 = new BitmapTextureAtlas(textureMaxSizeX, textureMaxSizeY, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mSpiderDiedLeftTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mSpiderAnimTexture02, thisContext, "Tarantula_mati_left.png", 0, 0, 5, 13);
		mEngine.getTextureManager().loadTexture(mSpiderAnimTexture02);
		
		// This order sets the index layout type * 2 + direction that createAnimations and the swap
		// methods depend on.
		listSpiderAnimTextures.add(mSpiderRunRightTextureRegion);
		listSpiderAnimTextures.add(mSpiderRunLeftTextureRegion);
		listSpiderAnimTextures.add(mSpiderJumpRightTextureRegion);
		listSpiderAnimTextures.add(mSpiderJumpLeftTextureRegion);
		listSpiderAnimTextures.add(mSpiderDiedRightTextureRegion);
		listSpiderAnimTextures.add(mSpiderDiedLeftTextureRegion);
		
		// Scaled with the run adjustment and the width factor, matching how the run sprite is
		// drawn.
		runAnimTileWidth = mSpiderRunRightTextureRegion.getTileWidth() * runAnimWidthScaleAdjustment * scaleFactorWidth;
		
		// 4th texture for game over phase decor sprites
		mTombstoneTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mTombstoneTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTombstoneTexture, thisContext, "RIP_congrats.png", 0, 0);
		mTombstoneTextureRegionUnlucky = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTombstoneTexture, thisContext, "RIP_unlucky.png", 245, 0);
		mEngine.getTextureManager().loadTexture(mTombstoneTexture);
	}
	
	public float getRunAnimTileWidth() {
		return this.runAnimTileWidth;
	}
	
	/**
	 * Resets per-run state to base values, so the player begins in the jump type with no item;
	 * createAnimations calls it, which gives each new run fresh modifiers.
	 */
	public void initVariables() {
		needToUpdate = false;
		mGravityModifierX = mGravityModifierInitValueX;
		mGravityModifierY = mGravityModifierInitValueY;
		wallMoveSpeedModifierValue = wallMoveSpeedModifierInitValue;
		currAnimType = ANIM_TYPE_JUMP; //start as jump
		specialOnEffect = SPECIAL_NONE;
		roofTouched = false;
	}

	/**
	 * Builds all six sprite and body pairs, leaves them inactive and detached, then activates and
	 * attaches only the right-facing pair of the starting type.
	 */
	public void createAnimations() {
		this.initVariables();
		// Zero density, elasticity and friction for every player body.
		final FixtureDef spiderFixtureDef = PhysicsFactory.createFixtureDef(0, 0, 0);
		listSpiderAnims.clear();
		listSpiderAnimBodies.clear();
		float spiderAnimWidth;
		float spiderAnimHeight;
		float spiderAnimX;
		float widthAdjustmentToUse;
		float heightAdjustmentToUse;
		short typeToSet;
		// Six iterations: i 0-1 are run, 2-3 jump and 4-5 died; even i faces right and odd i faces
		// left.
		for (int i = 0; i < (ANIM_TYPE_DIED + 1) * 2; i++) {
			if (i < 2) {
				widthAdjustmentToUse = runAnimWidthScaleAdjustment;
				heightAdjustmentToUse = runAnimHeightScaleAdjustment;
				typeToSet = ANIM_TYPE_RUN;
			} else if (i < 4) {
				widthAdjustmentToUse = jumpAnimWidthScaleAdjustment;
				heightAdjustmentToUse = jumpAnimHeightScaleAdjustment;
				typeToSet = ANIM_TYPE_JUMP;
			} else {
				widthAdjustmentToUse = diedAnimWidthScaleAdjustment;
				heightAdjustmentToUse = diedAnimHeightScaleAdjustment;
				typeToSet = ANIM_TYPE_DIED;
			}
			spiderAnimWidth = listSpiderAnimTextures.get(i).getTileWidth();
			spiderAnimHeight = listSpiderAnimTextures.get(i).getTileHeight();
	
			// Centres the scaled frame horizontally; W 600 with a 120 px tile and factor 1 gives x
			// 240.
			spiderAnimX = (CAMERA_WIDTH - ((spiderAnimWidth * widthAdjustmentToUse) * scaleFactorWidth)) / 2.0f ;
			// one sprite per animation type and direction (right, left)
			Spider spiderAnim =
					new Spider(
							spiderAnimX,
							CAMERA_HEIGHT / 2.0f,
							widthAdjustmentToUse,
							heightAdjustmentToUse,
							typeToSet,
							listSpiderAnimTextures.get(i));
			spiderAnim.stopAnimation();
			
			// The box is half the scaled frame width and the full scaled height; the same values
			// go into BodyUserData, so getCurrSpiderBodyWidth reports the half width.
			Body spiderAnimBody = PhysicsFactory.createBoxBody(
					this.mPhysicsWorld,
					spiderAnimX,
					CAMERA_HEIGHT / 2.0f, 
					((spiderAnimWidth * widthAdjustmentToUse) * scaleFactorWidth) / 2.0f,
					((spiderAnimHeight * heightAdjustmentToUse) * scaleFactorHeight),
					0.0f,
					BodyDef.BodyType.DynamicBody,
					spiderFixtureDef);
			BodyUserData spiderBodyData = new BodyUserData("ball", spiderAnim, (((spiderAnimWidth * widthAdjustmentToUse) * scaleFactorWidth) / 2.0f), ((spiderAnimHeight * heightAdjustmentToUse) * scaleFactorHeight));
			spiderAnimBody.setUserData(spiderBodyData);
			spiderAnimBody.setLinearDamping(0.0f);
			spiderAnimBody.setAngularDamping(0.0f);
			spiderAnimBody.setFixedRotation(true);
			spiderAnimBody.isBullet();
			spiderAnim.setPhysicsBody(spiderAnimBody);
			// The connector copies body position and rotation to the sprite on each physics step,
			// so moving a body moves its sprite.
			this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(spiderAnim, spiderAnimBody, true, true));
			// Every body starts inactive so the hidden pairs take no part in the simulation; only
			// the current one is activated below.
			spiderAnimBody.setActive(false);
			listSpiderAnims.add(spiderAnim);
			listSpiderAnimBodies.add(spiderAnimBody);
		}
		// Starts with the right-facing sprite of the current type, which initVariables set to
		// jump, so this is index 2.
		currSpiderAnim = listSpiderAnims.get((currAnimType * 2) + DIR_RIGHT);
		currSpiderBody = listSpiderAnimBodies.get((currAnimType * 2) + DIR_RIGHT);
		// Plays the 18 jump frames once, at 10 ms each.
		currSpiderAnim.animate(new long[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, 0, ANIM_FRAMECOUNT_JUMP - 1, false);
		currSpiderBody.setActive(true);
		this.mEngine.getScene().getChild(playerBallLayer).attachChild(currSpiderAnim);
		lastHeight = currSpiderAnim.getY();
	}
	
	/**
	 * Undoes createAnimations: it unregisters each sprite's connector, destroys its body, then
	 * detaches everything on the player layer, including any tombstone. The lists must hold all
	 * six pairs, so this must follow createAnimations, and createAnimations alone only clears the
	 * lists without destroying older bodies.
	 */
	public void destroyAnimations() {
		for (int i = 0; i < (ANIM_TYPE_DIED + 1) * 2; i++) {
	        final PhysicsConnector spiderPhysicsConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(listSpiderAnims.get(i));
	        mPhysicsWorld.unregisterPhysicsConnector(spiderPhysicsConnector);
	        mPhysicsWorld.destroyBody(listSpiderAnimBodies.get(i));
		}
		mEngine.getScene().getChild(playerBallLayer).detachChildren();
		listSpiderAnims.clear();
		listSpiderAnimBodies.clear();
	}
	
	public boolean isNeedToUpdate() {
		return needToUpdate;
	}

	public void setNeedToUpdate(boolean newValue) {
		needToUpdate = newValue;
	}

	/**
	 * These getters return the values the special-item logic last set; read them after
	 * isNeedToUpdate reports a change.
	 */
	public float getUpdatedWallMoveSpeedModifierValue() {
		return wallMoveSpeedModifierValue;
	}

	public float getUpdatedMGravityModifierX() {
		return mGravityModifierX;
	}
	
	public float getUpdatedMGravityModifierY() {
		return mGravityModifierY;
	}
	
	public short getSpecialOnEffect() {
		return specialOnEffect;
	}
	
	/**
	 * Only stores the values; they take effect at the next checkIfChangeDirectionNeeded or
	 * updatePhysicsWorld.
	 */
	public void setGravity(float gX, float gY) {
		mGravityX = gX;
		mGravityY = gY;
	}
	
	/**
	 * Derives the facing from the sign of gravity X, with zero counting as right, and records it
	 * in ballDirection as a side effect. It therefore returns true only once per change, and the
	 * caller must then call directionChange. It always returns false once dead or after the roof
	 * is touched.
	 */
	public boolean checkIfChangeDirectionNeeded() {
		boolean needToChangeDirection = false;
		short currDirection = DIR_RIGHT;
		if (mGravityX < 0) currDirection = DIR_LEFT;
		if (mGravityX > 0) currDirection = DIR_RIGHT;
		if ((currAnimType != ANIM_TYPE_DIED) && (!roofTouched)) {
			if (ballDirection != currDirection) {
				 ballDirection = currDirection;
				 needToChangeDirection = true;
			} else {
				needToChangeDirection = false;
			}
		}
		return needToChangeDirection;
	}
	
	/**
	 * Swaps to the sibling sprite of the same type for the new facing, carrying the body position,
	 * the item state and the timer across so a running item keeps its remaining time. A jump
	 * animation restarts at frame 0.
	 */
	public void directionChange() {
		if ((currAnimType != ANIM_TYPE_DIED) && (!roofTouched)) {
			final float currPosX = this.currSpiderBody.getPosition().x;
			final float currPosY = this.currSpiderBody.getPosition().y;
			final int newSpecialItemOnSpider = this.currSpiderAnim.newSpecialItem;
			final int currSpecialItemOnSpider = this.currSpiderAnim.currSpecialItem;
			final float currAccSecondsOnSpider = this.currSpiderAnim.accSeconds;			
			// The old pair is stopped, deactivated and detached before the new one is picked, so
			// only one body is ever active.
			this.currSpiderAnim.stopAnimation();
			this.currSpiderBody.setActive(false);
			mEngine.getScene().getChild(playerBallLayer).detachChild(currSpiderAnim);
			if (ballDirection == DIR_RIGHT) {
				currSpiderAnim = listSpiderAnims.get((currAnimType * 2) + DIR_RIGHT);
				currSpiderBody = listSpiderAnimBodies.get((currAnimType * 2) + DIR_RIGHT);
			} else if (ballDirection == DIR_LEFT) {
				currSpiderAnim = listSpiderAnims.get((currAnimType * 2) + DIR_LEFT);
				currSpiderBody = listSpiderAnimBodies.get((currAnimType * 2) + DIR_LEFT);
			} 
			
			this.currSpiderAnim.newSpecialItem = newSpecialItemOnSpider;
			this.currSpiderAnim.currSpecialItem = currSpecialItemOnSpider;
			this.currSpiderAnim.accSeconds = currAccSecondsOnSpider;
			switch (currAnimType) {
			case ANIM_TYPE_RUN:
				currSpiderAnim.animate(new long[]{25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25}, 0, ANIM_FRAMECOUNT_RUN - 1, true);
				break;
			case ANIM_TYPE_JUMP:
				currSpiderAnim.animate(new long[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, 0, ANIM_FRAMECOUNT_JUMP - 1, false);
				break;
			default:
				break;
			}
			this.currSpiderBody.setActive(true);
			// The positions came from getPosition and are already in metres, so they go back
			// unconverted.
			final Vector2 newPos = Vector2Pool.obtain(currPosX, currPosY);
			this.currSpiderBody.setTransform(newPos, 0);
			Vector2Pool.recycle(newPos);
			mEngine.getScene().getChild(playerBallLayer).attachChild(currSpiderAnim);
			lastHeight = currSpiderAnim.getY();
		}
	}
	
	/**
	 * Sets the body velocity from tilt gravity plus the modifier, giving the X modifier the sign
	 * of gravity X so it pushes in the same direction as the tilt; zero gravity counts as
	 * positive. With gX -3, modifier 2.9 and a 600 px width: X = (-3 - 2.9) * 1 = -5.9. While
	 * jumping, the vertical speed is 0, leaving Y to the sine script.
	 */
	public void updatePhysicsWorld() {
		if ((currAnimType != ANIM_TYPE_DIED) && (!roofTouched)) {
			float mGravityModifierXToUse; 
			if (mGravityX < 0) {
				mGravityModifierXToUse = mGravityModifierX * -1.0f;
			} else {
				mGravityModifierXToUse = mGravityModifierX;
			}
			Vector2 velocity;  
			if (isJumping) {
				velocity = Vector2Pool.obtain((mGravityX + mGravityModifierXToUse) * widthScaleReference, 0.0f);
			} else {
				velocity = Vector2Pool.obtain((mGravityX + mGravityModifierXToUse) * widthScaleReference, (mGravityY + mGravityModifierY) * heightScaleReference);	
			}
			currSpiderBody.setLinearVelocity(velocity);
			Vector2Pool.recycle(velocity);
		}
	}
	
	/**
	 * Only requests the item on the current sprite; it takes effect in that sprite's next frame
	 * update, and sprite swaps carry it over.
	 */
	public void setNewSpecialItem(int newValue) {
		currSpiderAnim.newSpecialItem = newValue;
	}
	
	public float getLastHeight() {
		return lastHeight;
	}
	
	public void setLastHeight(float newValue) {
		lastHeight = newValue;
	}
	
	/**
	 * Sprite Y in pixels right now, as opposed to lastHeight, which was saved at the last swap.
	 */
	public float getCurrHeight() {
		return currSpiderAnim.getY();
	}
	
	public short getAnimType() {
		return currAnimType;
	}

	/**
	 * Switches to the sprite of another type with the same facing. It is ignored when the type is
	 * unchanged, and permanently once died. Position and item state carry over as in
	 * directionChange. Run loops 24 frames at 25 ms, jump plays 18 frames once at 10 ms, and died
	 * plays 61 frames once at 50 ms (about 3.05 s) and adds a tombstone.
	 */
	public void setAnimType(short newValue) {
		if ((currAnimType != ANIM_TYPE_DIED) && (currAnimType != newValue)) {
			currAnimType = newValue;
			float currPosX = this.currSpiderBody.getPosition().x;
			float currPosY = this.currSpiderBody.getPosition().y;
			final int newSpecialItemOnSpider = this.currSpiderAnim.newSpecialItem;
			final int currSpecialItemOnSpider = this.currSpiderAnim.currSpecialItem;
			final float currAccSecondsOnSpider = this.currSpiderAnim.accSeconds;
			this.currSpiderAnim.stopAnimation();
			this.currSpiderBody.setActive(false);
			mEngine.getScene().getChild(playerBallLayer).detachChild(currSpiderAnim);
			if (ballDirection == DIR_RIGHT) {
				currSpiderAnim = listSpiderAnims.get((currAnimType * 2) + DIR_RIGHT);
				currSpiderBody = listSpiderAnimBodies.get((currAnimType * 2) + DIR_RIGHT);
			} else if (ballDirection == DIR_LEFT) {
				currSpiderAnim = listSpiderAnims.get((currAnimType * 2) + DIR_LEFT);
				currSpiderBody = listSpiderAnimBodies.get((currAnimType * 2) + DIR_LEFT);
			} 

			this.currSpiderAnim.newSpecialItem = newSpecialItemOnSpider;
			this.currSpiderAnim.currSpecialItem = currSpecialItemOnSpider;
			this.currSpiderAnim.accSeconds = currAccSecondsOnSpider;
			switch (currAnimType) {
			case ANIM_TYPE_RUN:
				currSpiderAnim.animate(new long[]{25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25}, 0, ANIM_FRAMECOUNT_RUN - 1, true);
				break;
			case ANIM_TYPE_JUMP:
				currSpiderAnim.animate(new long[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, 0, ANIM_FRAMECOUNT_JUMP - 1, false);
				break;
			case ANIM_TYPE_DIED:
				currSpiderAnim.animate(new long[]{
						50, 50, 50, 50, 50, 50,
						50, 50, 50, 50, 50, 50,
						50, 50, 50, 50, 50, 50,
						50, 50, 50, 50, 50, 50,
						50, 50, 50, 50, 50, 50,
						50, 50, 50, 50, 50, 50,
						50, 50, 50, 50, 50, 50,
						50, 50, 50, 50, 50, 50,
						50, 50, 50, 50, 50, 50,
						50, 50, 50, 50, 50, 50,
						50},
						0, ANIM_FRAMECOUNT_DIED - 1, false);
				// make tombstone
				final float posX = (CAMERA_WIDTH - (mTombstoneTextureRegion.getWidth() * scaleFactorWidth)) / 2.0f;
				// Centres the tombstone by its scaled size, then raises it by 100 px scaled by
				// height; with H 1024 and a 300 px image: (1024 - 300) / 2 - 100 = 262.
				float posY = (CAMERA_HEIGHT - (mTombstoneTextureRegion.getHeight() * scaleFactorHeight)) / 2.0f;
				posY -= (100.0f * heightScaleReference);
				
				Sprite tombstone;
				// The region shown depends on setEnteredHiScoreStatus having been called before
				// this switch.
				if (enteredHiScore) {
					tombstone = new Sprite(
							posX,
							posY,
							mTombstoneTextureRegion);					
				} else {
					tombstone = new Sprite(
							posX,
							posY,
							mTombstoneTextureRegionUnlucky);
				}
				// Scaling from the top-left corner keeps the computed position at the visible
				// corner, which matches centring by the scaled size.
				tombstone.setScaleCenter(0.0f, 0.0f);
				tombstone.setScale(scaleFactorWidth, scaleFactorHeight);
				// It sits on the player layer, so destroyAnimations removes it along with the
				// sprites.
				mEngine.getScene().getChild(playerBallLayer).attachChild(tombstone);				
	   			// move the body to the center, above the tombstone
	   			currPosX = (CAMERA_WIDTH / 2.0f) / PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;
	   			// With W 600 and H 1024 this gives x 300 px and y 512 - 130 = 382 px, both divided
	   			// by the pixel-to-metre ratio.
	   			currPosY = ((CAMERA_HEIGHT / 2.0f) - (130.0f * heightScaleReference)) / PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;
				break;
			default:
				break;
			}
			currSpiderBody.setActive(true);
			final Vector2 newPos = Vector2Pool.obtain(currPosX, currPosY);
			this.currSpiderBody.setTransform(newPos, 0);
			Vector2Pool.recycle(newPos);
			mEngine.getScene().getChild(playerBallLayer).attachChild(currSpiderAnim);
			lastHeight = currSpiderAnim.getY();
		}
	}
	
	public void setEnteredHiScoreStatus(boolean newValue) {
		enteredHiScore = newValue;
	}
	
	/**
	 * For the non-looping jump and died sequences this turns false after the last frame; the
	 * looping run animation stays true.
	 */
	public boolean isAnimRunning() {
		return currSpiderAnim.isAnimationRunning();
	}
	
	/**
	 * Halts motion, not frames: it zeroes the wall speed and the gravity modifiers, stops the body
	 * and cancels any jump, while the sprite keeps animating.
	 */
	public void stopAnimation() {
		wallMoveSpeedModifierValue = 0.0f;
		mGravityModifierX = 0.0f;
		mGravityModifierY = 0.0f;
		final Vector2 velocity = Vector2Pool.obtain(0.0f, 0.0f);
		currSpiderBody.setLinearVelocity(velocity);
		Vector2Pool.recycle(velocity);
		stopJumping();
	}
	
	/**
	 * Converts degrees to radians as a float, for the sine table.
	 */
	public float DegToRad(int deg) {
        return (float)(deg * Math.PI / 180);
    }

	/**
	 * Lifts the body by 40 px, scaled by height, at once, and records that height as the base for
	 * the sine steps in Spider.onManagedUpdate; calling it mid-jump restarts from step 0. A body
	 * at 600 px on a 1024 screen gets a base of 560 and a peak near 560 - 68.9 ≈ 491 px.
	 */
	public void startJumping() {
		jumpSeqNum = 0;
		isJumping = true;
		jumpStartPosY = currSpiderBody.getTransform().getPosition().y * PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;
		jumpStartPosY -= (40.0f * heightScaleReference);
		final Vector2 newPosBody = Vector2Pool.obtain(currSpiderBody.getTransform().getPosition().x, jumpStartPosY / PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT);
		currSpiderBody.setTransform(newPosBody, 0);
		Vector2Pool.recycle(newPosBody);
	}
	
	/**
	 * Ends the scripted jump so updatePhysicsWorld drives Y again; the sine end, teleport, freeze
	 * and stopAnimation all call it.
	 */
	public void stopJumping() {
		jumpSeqNum = 0;
		isJumping = false;
		jumpStartPosY = 0.0f;
	}
	
	/**
	 * posX goes straight to setTransform, so it must already be in metres. posY is a pixel height
	 * that is raised by half the scaled frame height and then converted, so the body sits half a
	 * frame above that line.
	 */
	public void adjustBodyPosFromWall(float posX, float posY) {
		float posYToUse = (posY - ((currSpiderAnim.getTextureRegion().getTileHeight() * currSpiderAnim.currHeightAdjustment) * scaleFactorHeight / 2.0f)) / PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;
		final Vector2 newPos = Vector2Pool.obtain(posX, posYToUse);
		currSpiderBody.setTransform(newPos, 0);
		Vector2Pool.recycle(newPos);
	}
	
	/**
	 * The body centre, converted back to pixels.
	 */
	public float getCurrSpiderBodyPosX() {
		return currSpiderBody.getTransform().getPosition().x * PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;
	}
	
	public float getCurrSpiderBodyPosY() {
		return currSpiderBody.getTransform().getPosition().y * PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;
	}

	/**
	 * The box size stored at creation: the full scaled frame height and, for width, half the
	 * scaled frame width.
	 */
	public float getCurrSpiderBodyHeight() {
		final BodyUserData currUserData = (BodyUserData)currSpiderBody.getUserData();
		return currUserData.height;
	}

	public float getCurrSpiderBodyWidth() {
		final BodyUserData currUserData = (BodyUserData)currSpiderBody.getUserData();
		return currUserData.width;
	}
	
	/**
	 * Once true, the guarded methods and the item logic stop acting until initVariables clears it
	 * for the next run.
	 */
	public void setRoofTouched(boolean newValue) {
		roofTouched = newValue;
	}
}
