/*
 * Cannonball actor: a small black circle that, once fired from a gun Target, moves under gravity
 * and wind in a fixed 1/60 s step per act. Each step is split into sub-steps of at most 2 pixels,
 * with a collision check against registered targets after each. Mountain and castle targets lose
 * the pixels the ball overlaps, and every removed pixel drains speed. Other targets take a hit.
 * Leaving the stage sideways or stopping ends the shot, which stops the sound, fades the ball out
 * and notifies the game screen actor.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;

import java.util.LinkedList;

public class Bullet extends BBPixelImage {

	/**
	 * Speeds are in pixels per second and gravity in pixels per second squared. The _ORIG fields
	 * capture the starting values at class load, since the public fields can be changed.
	 */
	public static float GRAVITY = -600f;
	public static float MAX_V = 1580f;
	public static float MAX_WIND_V = 200f;
	public static float MIN_V = 300f;


	public static float GRAVITY_ORIG = GRAVITY;
	public static float MAX_V_ORIG = MAX_V;
	public static float MIN_V_ORIG = MIN_V;
	public static float MAX_WIND_V_ORIG = MAX_WIND_V;

	private int radius;
	private Vector2 velocity;
	private float flyTime;
	private boolean isInBody;
	private float startY;
	private boolean isShot = false;
	boolean isStartPhase = true;
	private boolean playMountainHit = false;
	private Sound sound;
	private long soundId;
	private LinkedList<Target> targets;

	public Bullet() {
		radius = (int) convertFromAtari(3f);
		this.setSize(radius * 2, radius * 2);
		initPixmap();
		this.color = Color.BLACK;
		// The actor is 2*radius wide, so a circle of that radius centred at (radius, radius)
		// touches all four edges.
		fillCircle(radius, radius, radius);
		targets = new LinkedList<Target>();
		sound = GameManager.getI().getAssetManager().get("sounds/100hz.wav", Sound.class);
		fadeOut();
	}

	public void fireFromGun(Target gun, float wind, boolean isLocal){
		fireFromGun(gun, wind, gun.getPowder(), isLocal, -1, -1);
	}

	public void fireFromGun(Target gun, float wind, float xPos, float yPos){
		fireFromGun(gun, wind, -1, false, xPos, yPos);
	}

	public void fireFromGun(Target gun, float wind, float powder, boolean isLocal, float xPos, float yPos) {
		BBLogger.i("powder = " + powder);
		GameManager.getI().getAssetManager().playSound("sounds/shot.wav");
		fadeIn();
		// && binds tighter than ||. In CVC mode, or for a non-local shot in PVC mode, every target
		// of the firing castle is immune for 2 s; otherwise only the gun is, for 1 s.
		// checkCollision skips immune targets, so the ball does not strike its own side at launch.
		if(GameManager.getI().getServer().getKey() == Server.CVC || !isLocal && GameManager.getI().getServer().getKey() == Server.PVC)
			for (Target target : gun.getCastle().getAllTargets()) {
				target.setImmunityTrue(2f);
			}
		else
			gun.setImmunityTrue(1f);
		
		Vector2 pos = gun.getShotPosition();
		Vector2 localPos = getParent().stageToLocalCoordinates(pos);
		setPosition(localPos.x, localPos.y, Align.center);
		isShot = true;

		// An xPos of -1 means the velocity is computed from powder. Speed scales linearly from
		// MIN_V at powder 0 to MAX_V at powder 20, so powder 10 gives 300+1280*0.5 = 940, pointing
		// up and then rotated by the gun angle. Otherwise xPos and yPos are used as the velocity
		// itself.
		if (xPos == -1)
			this.velocity = new Vector2(0, (((MAX_V-MIN_V)*(powder/20))+MIN_V)).rotate(gun.getGunRotation());
		else
			this.velocity = new Vector2(xPos, yPos);
		// Wind is also added to given velocities. For example, wind 0.5 adds 100 to x;
		// getPowderEquivalent subtracts it again.
		velocity.x += wind * MAX_WIND_V;
		flyTime = 0;
		isInBody = false;


		if (isLocal)
			GameManager.getI().getServer().sendShot(gun.getGunRotation(), gun.getPowder(),
					gun.getId(),
					gun.getCastle().getMarket().getMarketActions(), gun.getCastle().getMarket().getTax(),gun.getCastle().getRepair());

		if(GameManager.getI().getPref().isSound()) {
			soundId = sound.loop(0.9f);
		}
		startY = getY();
	}
	
	/**
	 * Reverses the powder formula: it takes wind out of x and maps speed back onto the 0–20 scale.
	 * The result is capped at 20 but not at 0, so speeds below MIN_V give negative values. For
	 * example, dirX 500, dirY 0 and no wind give (200/1280)*20 = 3.125, which becomes 3.
	 */
	public int getPowderEquivalent(float wind, float dirX, float dirY){
		dirX -= wind * MAX_WIND_V;
		Vector2 dir = new Vector2(dirX, dirY);
		float len = dir.len();
		return (int) Math.min((len-MIN_V)/(MAX_V-MIN_V)*20f, 20f);
	}

	@Override
	public void act(float dt) {
		super.act(dt);
		// The real frame delta is ignored and a fixed 1/60 s is stepped, so flight speed follows
		// the frame rate.
		updateTranslation(1f / 60f);
	}

	public void updateTranslation(float dt) {
		if (isShot) {
			int maxStepLength = 2;
			// At speed 940 a step covers about 15.7 px, giving ceil(7.83) = 8 sub-steps of under 2
			// px each, so the ball cannot skip over thin terrain. A stopped ball still gets one
			// sub-step.
			int subTranslations = Math.max((int) Math.ceil((velocity.len() * dt)/maxStepLength), 1);
			float subDt = dt / subTranslations;
			// Pitch is 0.7 at launch height, rises by 1 per 1000 px above it and is capped at 5.
			sound.setPitch(soundId, Math.min(0.7f + (getY()-startY) / 1000f, 5f));
			for (int i = 0; i < subTranslations; i++) {
				setX(getX() + velocity.x * subDt);
				setY(getY() + velocity.y * subDt);
				if (!isInBody) {
					// Gravity enters the position as GRAVITY*flyTime per sub-step rather than
					// through velocity. flyTime only grows in free flight, so the fall speeds up
					// with airtime and pauses inside terrain.
					setY(getY() + GRAVITY * flyTime * subDt);
				}
				Hit hit = checkCollision();
				if (hit.isOut()) {
					shotDone();
					return;
				} else if (hit.getTarget() != null) {
					// A king hit also blasts holes in the castle and the mountain at the king's
					// centre.
					hit.getTarget().applyHit();
					if(hit.getTarget().getKey() == Target.KING){
						hit.getTarget().getCastle().applyBoom(hit.getTarget().getStageCoordinateCenter());
						getMountain().applyBoom(hit.getTarget().getStageCoordinateCenter());
					}
					GameManager.getI().getGameScreenActor().applyHit(hit.getTarget());
				}
				if (hit.getNumHits() > 0) {
					// The terrain-hit sound plays once per shot; shotDone clears the flag.
					if(hit.getTarget() == null && !playMountainHit){
						playMountainHit = true;
						GameManager.getI().getAssetManager().playSound("sounds/standard_hit.wav");
					}

					// On entering terrain, the accumulated gravity drift is folded into velocity.y
					// and flyTime restarts, so the ball keeps that fall speed while gravity is
					// off.
					if (!isInBody) {
						isInBody = true;
						velocity.y += GRAVITY * flyTime;
						flyTime = 0;
					}
					// every removed pixel slows the bullet down
					float energyLoss = hit.getNumHits() * -2000;
					// Each removed pixel takes 2000 off the squared speed. Speed 100 with 3 pixels
					// removed drops to sqrt(4000), about 63.2. A non-terrain hit counts as 140
					// pixels, which stops anything slower than about 529. Clamping at 0 ends the
					// shot.
					float newV = (float) Math.sqrt(Math.max(velocity.len2() + energyLoss, 0));
					velocity = new Vector2(velocity).nor().scl(newV);
					if (velocity.len() == 0) {
						shotDone();
						return;
					}
				} else {
					flyTime += subDt;
					isInBody = false;
				}
			}
		}
	}

	private void shotDone() {
		BBLogger.i("shot done, x = " + getX() + ", y = " + getY());
		playMountainHit = false;
		sound.stop();
		isShot = false;
		fadeOut();
		GameManager.getI().getGameScreenActor().onShotDone();
	}

	/**
	 * Tests the ball's bottom-left corner in stage coordinates; only a sideways exit counts as
	 * out. Each visible target that is not immune and not yet hit first gets a box-overlap test.
	 * Terrain is then compared pixel by pixel, with each overlapped opaque pixel cleared and
	 * counted. Any other target sets a fixed count of 140, overwriting earlier counts, and the
	 * last such target wins.
	 */
	public Hit checkCollision() {
		Vector2 posOfLocal = localToStageCoordinates(new Vector2(0f, 0f));

		if (posOfLocal.x > getStage().getWidth() || posOfLocal.x < 0)
			return new Hit(null, 0, true);
		int hits = 0;
		Target target = null;
		for (Target t : targets) {
			if (t.isImmune())
				continue;
			if (!t.isHit() && t.isVisible() ) {
				Vector2 posOfT = t.getHitStageVector();
				int key = t.getKey();
				if(posOfLocal.x < posOfT.x + t.getHitWidth() && posOfLocal.x + getWidth() > posOfT.x
						&& posOfLocal.y < posOfT.y +  t.getHitHeight() && posOfLocal.y + getHeight() > posOfT.y) {
					// terrain is hit pixel by pixel, other targets by bounding box
					if(key == Target.MOUNTAIN || key == Target.CASTLE)
						for (int x = 0; x < getWidth(); x++) {
							for (int y = 0; y < getHeight(); y++) {
								Vector2 newVector = new Vector2(posOfLocal).add(x, y).sub(posOfT);
								// Only fully opaque ball pixels count, and terrain coordinates are
								// taken relative to the target's hit vector.
								if(getPixel(x, y).a == 1 && t.getPixel((int)newVector.x, (int)newVector.y).a != 0) {
									t.setPixel((int) newVector.x, (int) newVector.y, Color.CLEAR);
									hits++;
								}
							}
						}
					else{
						target = t;
						hits = 140;
					}
				}
			}
		}
		return new Hit(target, hits, false);
	}

	/**
	 * Targets are appended in order without de-duplication, so a target added twice is checked
	 * twice per sub-step.
	 */
	public void addTarget(LinkedList<Target> target) {
		for (Target t : target) {
			targets.add(t);
		}
	}
	public void addTarget(Target target) {targets.add(target);}

	public void clearTargets(){
		targets.clear();
	}
	/**
	 * Returns the first mountain target in insertion order, or null if there is none.
	 */
	public Target getMountain() {
		for(Target target : targets){
			if(target.getKey() == Target.MOUNTAIN)
				return target;
		}
		return null;
	}

	/**
	 * Result of one collision check: the non-terrain target struck (or null), the number of
	 * removed pixels or 140, and whether the ball left the stage sideways.
	 */
	public class Hit {

		private Target target;
		private int numHits;
		private boolean isOut;

		public Hit(Target target, int numHits, boolean isOut) {
			this.target = target;
			this.numHits = numHits;
			this.isOut = isOut;
		}

		public Target getTarget() {
			return target;
		}

		public int getNumHits() {
			return numHits;
		}

		public boolean isOut() {
			return isOut;
		}

	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Sound.stop without an id stops every playing instance of this sound.
		sound.stop();
	}

}
