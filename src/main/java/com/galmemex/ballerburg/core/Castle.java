/*
 * Builds one side's castle as a pixmap actor from the image for its key, mirrored when it stands
 * on the right. It places guns, king, flag and the bullet, money and gunpowder containers from a
 * fixed per-key layout, and cuts their shapes out of the image. originalPixmap is copied only
 * after those cut-outs, so resetCastle restores a castle that still has holes where the targets
 * sit. During repair, each tap or pan snaps to a 20-pixel brick grid and is checked before a blue
 * brick is drawn and one stone is taken. The bricks are recorded as grid cells for getRepair and
 * applyRepair. Market effects arrive through restore and updateValue.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.galmemex.ballerburg.beans.Capacity;
import com.galmemex.ballerburg.beans.CastleData;
import com.galmemex.ballerburg.beans.Position;
import com.galmemex.ballerburg.ui.BBActor;
import com.galmemex.ballerburg.ui.Market;
import com.galmemex.ballerburg.ui.RepairBox;
import com.galmemex.ballerburg.ui.Tuple;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class Castle extends Target
{
	public static int CASTLE_0 = 0;
	public static int CASTLE_1 = 1;
	public static int CASTLE_2 = 2;
	public static int CASTLE_3 = 3;
	public static int CASTLE_4 = 4;
	public static int CASTLE_5 = 5;

	private Market market;
	private int key;
	private CastleData castleData;

	public Pixmap originalPixmap;
	private Pixmap brickPattern;
	private Pixmap roofPattern;

	private HashMap<Integer, CastleData> allCastleData;

	private LinkedList<Target> allTargets;
	private LinkedList<Target> guns;
	private Target king;
	private Flag flag;
	private TargetContainer bullets;
	private TargetContainer money;
	private TargetContainer gunpowder;
	private LinkedList<Target> headFrames;
	private Mountain mountain;

	private float scale = 3.2f;
	private boolean isLeft;
	/**
	 * When true, setTargetPosition passes every layout coordinate through convertFromAtari before
	 * placing it.
	 */
	private boolean isAtariData = true;

	private BBActor clickActor;

	private Image redZone;

	private RepairBox repairBox;
	// for the repair box
	private LinkedList<Tuple<Integer>> brickPos = new LinkedList<Tuple<Integer>>();
	private int brickW = 20;
	private int brickH = 20;

	private LinkedList<Target> inCastleTargets;
	private boolean isRepairPossible = false;
	private boolean isRepair;

	public Castle(Market market, int key, boolean isLeft)
	{
		super(Target.CASTLE, key);

		this.market = market;
		this.key = key;
		this.isLeft = isLeft;

		// Order matters here: the patterns must be loaded before updatePattern, and the flip must
		// happen before initCastleData, because getFlippedX mirrors target positions against this
		// image's width.
		initPixmap("castles/castle_" + key + ".png");
		initPatterns();
		updatePattern();

		if (!isLeft)
		{
			flipPixmap();
		}

		initAtariCastleData();
		castleData = allCastleData.get(key);

		initCastleData();

		originalPixmap = getPixmapCopy();

		// Both pan and tap feed addBrick, so dragging during repair lays a trail of bricks, one
		// per new grid cell.
		addListener(new ActorGestureListener()
		{
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY)
			{
				addBrick(x, y);
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button)
			{
				addBrick(x, y);
			}
		});

		// A black overlay that starts fully transparent; isBrickPossible moves it over a target
		// and flashes it there.
		redZone = addImage("png/ui/white");
		redZone.setColor(Color.BLACK);
		redZone.getColor().a = 0;

		// Runs after initCastleData because it needs flag, headFrames and allTargets to exist.
		resetCastle();

		// Zooms the view onto this castle unless a warning is shown or a castle is already zoomed
		// in, then disables itself until act enables it again.
		clickActor = addClickActor(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if (!GameManager.getI().getGameScreenActor().showWarningClickCastle() && !GameManager.getI().isZoomedInCastle())
				{
					GameManager.getI().getGameScreenActor().zoomInCastle(Castle.this);

					clickActor.setTouchable(Touchable.disabled);
				}
			}
		});
		if (GameManager.getI().getPref().isAutoZoom())
		{
			clickActor.setTouchable(Touchable.enabled);
		} else
		{
			clickActor.setTouchable(Touchable.disabled);
		}
	}

	/**
	 * While not repairing, the zoom click actor is kept disabled when zoomed in and enabled when
	 * auto zoom is on; during repair its touch state is left unchanged.
	 */
	@Override
	public void act(float delta)
	{
		super.act(delta);

		if (!isRepair)
		{
			if (GameManager.getI().isZoomedInCastle())
			{
				clickActor.setTouchable(Touchable.disabled);
			} else
			{
				if (GameManager.getI().getPref().isAutoZoom())
				{
					clickActor.setTouchable(Touchable.enabled);
				}
			}
		}
	}

	private void addBrick(float x, float y)
	{
		if (isRepairPossible && repairBox.hasStones())
		{
			// For example, a touch at (47, 93) becomes cell (round(2.35), round(4.65)) = (2, 5),
			// whose brick is centred at (40, 100).
			Tuple p = new Tuple(Math.round(x / brickW), Math.round(y / brickW));

			if (isBrickPossible(p))
			{
				brickPos.add(p);

				drawBrick(p);

				repairBox.removeOneStone();
			}
		}
	}

	/**
	 * After filling the blue square, target shapes are cut out again so a brick never covers a
	 * target, and then the blue is repainted with the brick pattern.
	 */
	private void drawBrick(Tuple<Integer> p)
	{
		fillRectangleCenter(p.getX() * brickW, p.getY() * brickH, brickW, brickH, Color.BLUE);

		removeTargetCastlePixel();
		updatePattern();
	}

	private void removeTargetCastlePixel()
	{
		for (Target t : inCastleTargets)
		{
			removeActorPixel(t);
		}
	}

	private boolean isBrickPossible(Tuple<Integer> p)
	{
		boolean isEdge = false;
		// The brick's area around its centre; for cell (2, 5) it runs from (30, 90) to (50, 110).
		Rectangle r = new Rectangle(p.getX() * brickW - (int) (brickW / 2f), p.getY() * brickH - (int) (brickH / 2f), brickW, brickH);

		for (Target t : inCastleTargets)
		{
			Rectangle bounds = new Rectangle(t.getX(), t.getY(), t.getWidth(), t.getHeight());
			// A brick lying fully inside a target's bounds is refused, and the red zone flashes
			// over that target three times, going to half-opaque black and then fading out in 0.1
			// seconds.
			if (bounds.contains(r))
			{
				copyPositionAndSize(t, redZone);
				redZone.getColor().a = 0;
				redZone.clearActions();

				redZone.addAction(Actions.repeat(3, Actions.sequence(Actions.color(new Color(0f, 0f, 0f, 0.5f)), Actions.fadeOut(0.1f))));

				return false;
			}
		}

		for (Tuple<Integer> t : brickPos)
		{
			if (t.isEqualValue(p))
			{
				return false;
			}
		}

		// The brick is accepted only if its area, clipped to the actor, contains at least one
		// fully transparent pixel, so bricks go into holes or edges and not onto solid wall. For
		// cell (2, 5) it scans x 31 to 49 and y 91 to 109.
		for (int xx = Math.max(((int) r.getX()) + 1, 0); xx < Math.min(r.getX() + r.getWidth(), getWidth()); xx++)
		{
			boolean isColorFound = false;
			for (int yy = Math.max(((int) r.getY()) + 1, 0); yy < Math.min(r.getY() + r.getHeight(), getHeight()); yy++)
			{
				// check if there is a transparent area otherwise no brick
				if (getPixel(xx, yy).a == 0)
				{
					isEdge = true;
					isColorFound = true;
					break;
				}
			}
			if (isColorFound)
			{
				break;
			}
		}

		return isEdge;
	}

	/**
	 * Disabling the in-castle targets lets touches fall through to this castle's gesture listener,
	 * which lays the bricks.
	 */
	public void setTouchRepair()
	{
		setRepair(true);
		for (Target t : inCastleTargets)
		{
			t.setTouchable(Touchable.disabled);
		}
	}

	public void resetTouchable()
	{
		BBLogger.i("rest Touchable");
		setRepair(false);
		for (Target t : inCastleTargets)
		{
			t.setTouchable(Touchable.enabled);
		}
	}

	/**
	 * Every target is reset first, and then the head frames are deactivated, so they end up hidden
	 * even though reset ran on them too.
	 */
	protected void resetCastle()
	{
		copyPixmap(originalPixmap);

		for (Target t : getAllTargets())
		{
			t.reset();
		}
		for (Target t : headFrames)
		{
			t.deactivate();
		}
		flag.initWind();
	}

	public void updateWind()
	{
		flag.updateWind();
	}

	public float getWindAlpha()
	{
		return flag.getRad();
	}

	private void initAtariCastleData()
	{
		allCastleData = new HashMap<Integer, CastleData>();

		// After the gun, king and flag positions, the arguments are the position and capacity of
		// the bullets, then the money, then the gunpowder. Then come the counts of money,
		// gunpowder, people and bullets. All positions are in Atari units.
		setCastleData(CASTLE_0, Arrays.asList(new Position(10, 31), new Position(70, 36)), new Position(40, 1), new Position(18, 70), new Position(103, 25), new Capacity(4, 3), new Position(9, 1), new Capacity(3, 2), new Position(80, 3), new Capacity(3, 2), 400, 180, 200, 12);
		setCastleData(CASTLE_1, Arrays.asList(new Position(10, 11), new Position(10, 51), new Position(50, 51), new Position(80, 46), new Position(130, 46)), new Position(45, 1), new Position(135, 100), new Position(126, 1), new Capacity(3, 6), new Position(80, 1), new Capacity(5, 2), new Position(47, 30), new Capacity(7, 1), 500, 180, 270, 12);
		setCastleData(CASTLE_2, Arrays.asList(new Position(0, 70), new Position(20, 70), new Position(50, 40), new Position(50, 16), new Position(110, 40)), new Position(10, 1), new Position(95, 60), new Position(80, 15), new Capacity(7, 3), new Position(11, 30), new Capacity(3, 3), new Position(43, 1), new Capacity(8, 1), 500, 150, 270, 14);
		setCastleData(CASTLE_3, Arrays.asList(new Position(10, 36), new Position(70, 40), new Position(90, 40), new Position(75, 80), new Position(150, 21), new Position(150, 56)), new Position(60, 1), new Position(15, 80), new Position(100, 20), new Capacity(5, 3), new Position(15, 5), new Capacity(5, 2), new Position(92, 1), new Capacity(7, 1), 500, 190, 300, 12);
		setCastleData(CASTLE_4, Arrays.asList(new Position(10, 36), new Position(55, 31), new Position(90, 51)), new Position(10, 1), new Position(27, 67), new Position(102, 1), new Capacity(1, 6), new Position(50, 1), new Capacity(4, 1), new Position(85, 1), new Capacity(1, 4), 500, 120, 220, 6);
		setCastleData(CASTLE_5, Arrays.asList(new Position(10, 60), new Position(30, 60), new Position(90, 40), new Position(110, 40)), new Position(90, 1), new Position(90, 85), new Position(15, 38), new Capacity(5, 2), new Position(10, 1), new Capacity(4, 2), new Position(50, 1), new Capacity(3, 2), 500, 120, 240, 10);
	}

	/**
	 * Each gun is tagged left or right. The default z is 12 on the left and 20 on the right, and
	 * the flag uses 4. The five head frames are added unplaced, and addHeadFrame positions them
	 * later.
	 */
	private void initCastleData()
	{
		guns = new LinkedList<Target>();
		for (int i = 0; i < castleData.getGunPositions().size(); i++)
		{
			Position gp = castleData.getGunPositions().get(i);
			Target g;
			if (isLeft)
			{
				g = new Target(Target.GUN_LEFT, i, this);
			} else
			{
				g = new Target(Target.GUN_RIGHT, i, this);
			}

			setTargetPosition(addBBActor(g), gp);

			guns.add(g);
		}

		king = new Target(Target.KING, 0, this);
		setTargetPosition(addBBActor(king), castleData.getKingPosition());

		flag = new Flag(Flag.SMALL, this);
		setTargetPosition(addBBActor(flag), castleData.getFlagPosition(), 4);

		bullets = new TargetContainer(Target.BULLET, castleData.getBulletsCapacity());
		setTargetPosition(addBBActor(bullets), castleData.getBulletsPosition());

		money = new TargetContainer(Target.MONEY, castleData.getMoneyCapacity());
		setTargetPosition(addBBActor(money), castleData.getMoneyPosition());

		gunpowder = new TargetContainer(Target.GUNPOWDER, castleData.getGunpowderCapacity());
		setTargetPosition(addBBActor(gunpowder), castleData.getGunpowderPosition());

		// The same market fade-in listener is shared by the three containers and the flag.
		ClickListener cl = market.getFadeInListener();
		bullets.addListener(cl);
		money.addListener(cl);
		gunpowder.addListener(cl);
		flag.addListener(cl);

		headFrames = new LinkedList<Target>();
		for (int i = 0; i < 5; i++)
		{
			Target t = new Target(Target.HEADFRAME, i);

			addActor(t);
			headFrames.add(t);
		}

		// allTargets holds each single target of the containers and backs belongsToCastle and
		// resetCastle. inCastleTargets holds the containers themselves and is used for pixel
		// cut-outs and brick checks.
		allTargets = new LinkedList<Target>();
		allTargets.addAll(guns);
		allTargets.add(king);
		allTargets.add(flag);
		allTargets.addAll(bullets.getTargets());
		allTargets.addAll(money.getTargets());
		allTargets.addAll(gunpowder.getTargets());
		allTargets.addAll(headFrames);

		inCastleTargets = new LinkedList<Target>();
		inCastleTargets.addAll(guns);
		inCastleTargets.add(king);
		inCastleTargets.add(flag);
		inCastleTargets.add(bullets);
		inCastleTargets.add(money);
		inCastleTargets.add(gunpowder);

		// The targets are cut out of the castle pixmap once here, before originalPixmap is copied.
		removeTargetCastlePixel();
	}

	/**
	 * Mirrors x across the actor's width for the right castle; with a width of 200, x = 30 becomes
	 * 170.
	 */
	private float getFlippedX(float x)
	{
		if (isLeft)
		{
			return x;
		} else
		{
			return getWidth() - x;
		}
	}

	/**
	 * num indexes guns, so a value outside the list makes LinkedList.get throw. The angle is
	 * stored as a value and also applied as the gun's rotation.
	 */
	public Target updateGun(int num, int angle, int powder)
	{
		Target g = guns.get(num);
		g.setAngle(angle);
		g.setGunRotation(angle);
		g.setPowder(powder);

		return g;
	}

	public float getWindForce()
	{
		return flag.getWindForce();
	}

	private void setCastleData(int key, List<Position> gp, Position pk, Position pf, Position bp, Capacity bc, Position mp, Capacity mc, Position gpp, Capacity gc, int m, int g, int p, int b)
	{
		CastleData cd = new CastleData();

		cd.setGunPositions(gp);
		cd.setKingPosition(pk);
		cd.setFlagPosition(pf);
		cd.setBulletsPosition(bp);
		cd.setBulletsCapacity(bc);
		cd.setMoneyPosition(mp);
		cd.setMoneyCapacity(mc);
		cd.setGunpowderPosition(gpp);
		cd.setGunpowderCapacity(gc);
		cd.setNumMoney(m);
		cd.setNumGunpowder(g);
		cd.setNumPeople(p);
		cd.setNumBullets(b);

		allCastleData.put(key, cd);
	}

	private void setTargetPosition(Actor a, Position p, int z)
	{
		setTargetPosition(a, p.getX(), p.getY(), z);
	}

	private void setTargetPosition(Actor a, Position p)
	{
		setTargetPosition(a, p, -1);
	}

	private void setTargetPosition(Actor a, float x, float y)
	{
		setTargetPosition(a, x, y, -1);
	}

	/**
	 * A z of -1 means that the side's default z applies.
	 */
	private void setTargetPosition(Actor a, float x, float y, int z)
	{
		if (isAtariData)
		{
			x = convertFromAtari(x);
			y = convertFromAtari(y);
		}

		if (isLeft)
		{
			a.setPosition(x, y, z == -1 ? 12 : z);
		} else
		{
			a.setPosition(getFlippedX(x), y, z == -1 ? 20 : z);
		}
	}

	private void initPatterns()
	{
		brickPattern = patterns.get(BRICK_PATTERN);
		roofPattern = patterns.get(ROOF_PATTERN);
	}

	/**
	 * Scans every pixel: pure red pixels get the roof pattern and pure blue pixels get the brick
	 * pattern, each filled as a 5 by 5 block at that pixel.
	 */
	public void updatePattern()
	{
		for (int xx = 0; xx < getWidth(); xx++)
		{
			for (int yy = 0; yy < getHeight(); yy++)
			{
				Color c = getPixel(xx, yy);

				if (c.equals(Color.RED))
				{
					fillWithPattern(xx, yy, 5, 5, roofPattern);
				} else
				{
					if (c.equals(Color.BLUE))
					{
						fillWithPattern(xx, yy, 5, 5, brickPattern);
					}
				}
			}
		}
	}

	public boolean belongsToCastle(Target t)
	{
		return allTargets.contains(t);
	}

	public LinkedList<Target> getAllTargets()
	{
		return allTargets;
	}

	@Override
	public void dispose()
	{
		super.dispose();

		originalPixmap.dispose();
	}

	/**
	 * Repairs one item per call for GUN, FLAG, BULLET or GUNPOWDER; any other key, MONEY included,
	 * has no effect here.
	 */
	public void restore(int key)
	{
		if (key == Market.GUN)
		{
			restoreOne(guns);
		} else
		{
			if (key == Market.FLAG)
			{
				flag.reset();
			} else
			{
				if (key == Market.BULLET)
				{
					restoreOne(bullets.getTargets());
				} else
				{
					if (key == Market.GUNPOWDER)
					{
						restoreOne(gunpowder.getTargets());
					}
				}
			}
		}
	}

	/**
	 * Revives only the first target in list order that is hit or used, and logs when none
	 * qualifies.
	 */
	private void restoreOne(LinkedList<Target> targets)
	{
		for (Target t : targets)
		{
			if (t.isHit() || t.isUsed())
			{
				BBLogger.i("restore target");
				t.reset();

				return;
			}
		}
		BBLogger.i("no restore target found");
	}

	public void updateValue(int key, int value)
	{
		BBLogger.i("key = " + key);
		if (key == Market.MONEY)
		{
			updateValue(money, value);
		} else
		{
			if (key == Market.GUNPOWDER)
			{
				updateValue(gunpowder, value);
			} else
			{
				if (key == Market.BULLET)
				{
					updateValue(bullets, value);
				}
			}
		}
	}

	/**
	 * Activates the first inactive head frame and stands it on the mountain beside its castle.
	 * Frames are spaced outward by index times (width + 1); for example, index 2 with width 10
	 * gives an offset of 22 pixels.
	 */
	public void addHeadFrame()
	{
		Target t = null;
		int hi = 0;

		// find first inactive head frame
		for (int i = 0; i < headFrames.size(); i++)
		{
			if (!headFrames.get(i).isActive())
			{
				hi = i;
				t = headFrames.get(i);
				t.activate();
				break;
			}
		}

		int x = 0, y = 0, z = 0;

		if (isLeft)
		{
			x = mountain.getLeftW() + (int) convertFromAtari(20) + (int) (hi * (t.getWidth() + 1));
			z = 12;
		} else
		{
			x = (int) mountain.getWidth() - mountain.getRightW() - (int) convertFromAtari(20) - (int) (hi * (t.getWidth() + 1));
			z = 20;
		}

		// The first transparent pixel from the bottom of that column gives the height of the
		// mountain surface.
		for (int yy = 0; yy < mountain.getHeight(); yy++)
		{
			if (mountain.getPixel(x, yy).a == 0)
			{
				y = yy;
				break;
			}
		}

		// The spot is in mountain coordinates, so it is mapped through stage coordinates into this
		// castle's local space. The frame's shape is then cut out of the mountain.
		Vector2 vp = stageToLocalCoordinates(mountain.localToStageCoordinates(new Vector2(x, y)));

		t.setPosition(vp.x, vp.y, z);

		mountain.removeActorPixel(t, true);
	}

	/**
	 * Brings the number of available targets, meaning those neither used nor hit, to value. For
	 * example, with 3 available, a value of 5 calls restoreOne twice and a value of 1 calls
	 * applyUseOne twice. If too few targets can be revived, the extra calls only log.
	 */
	public void updateValue(TargetContainer tc, int value)
	{
		int num = 0;
		for (Target t : tc.getTargets())
		{
			if (!t.isUsed() && !t.isHit())
			{
				num++;
			}
		}

		BBLogger.i(", value = " + value + ", num = " + num);

		if (value > num)
		{
			int restoreNum = value - num;
			for (int i = 0; i < restoreNum; i++)
			{
				restoreOne(tc.getTargets());
			}
		} else
		{
			int removeNum = num - value;
			for (int i = 0; i < removeNum; i++)
			{
				tc.applyUseOne();
			}
		}
	}

	public CastleData getCastleData()
	{
		return castleData;
	}

	public TargetContainer getMoney()
	{
		return money;
	}

	public LinkedList<Target> getGuns()
	{
		return guns;
	}

	public boolean isLeft()
	{
		return isLeft;
	}

	public TargetContainer getGunpowder()
	{
		return gunpowder;
	}

	public LinkedList<Target> getHeadFrames()
	{
		return headFrames;
	}

	public Flag getFlag()
	{
		return flag;
	}

	public TargetContainer getBullets()
	{
		return bullets;
	}

	public Target getKing()
	{
		return king;
	}

	/**
	 * Shooting needs at least one available bullet and one available gunpowder target; powder is
	 * only checked once a bullet is found.
	 */
	public boolean canShoot()
	{
		// check bullets and for powder
		boolean hasBullets = false;
		for (Target t : bullets.getTargets())
		{
			if (!t.isHit() && !t.isUsed())
			{
				hasBullets = true;
				break;
			}
		}

		if (hasBullets)
		{
			boolean hasPowder = false;
			for (Target t : gunpowder.getTargets())
			{
				if (!t.isHit() && !t.isUsed())
				{
					hasPowder = true;
					break;
				}
			}

			return hasPowder;

		} else
		{
			return false;
		}
	}

	public void clearBrickPos()
	{
		brickPos.clear();
	}

	public boolean isRepairPossible()
	{
		return isRepairPossible;
	}

	public void setRepairPossible(boolean isRepairPossible)
	{
		this.isRepairPossible = isRepairPossible;
	}

	public RepairBox getRepairBox()
	{
		return repairBox;
	}

	public void setRepairBox(RepairBox repairBox)
	{
		this.repairBox = repairBox;
	}

	public void setMountain(Mountain mountain)
	{
		this.mountain = mountain;
	}

	public int getNumHeadFrames()
	{
		int num = 0;
		for (Target t : headFrames)
		{
			if (t.isActive())
			{
				num++;
			}
		}

		return num;
	}

	public void setSeed(long seed)
	{
		flag.setSeed(seed);
	}

	/**
	 * Exports each brick as a [x, y] grid-cell pair, in the order the bricks were placed.
	 */
	public JSONArray getRepair()
	{
		JSONArray outerA = new JSONArray();
		for (Tuple<Integer> pos : brickPos)
		{
			JSONArray a = new JSONArray();

			a.put(pos.getX());
			a.put(pos.getY());

			outerA.put(a);
		}

		return outerA;
	}

	/**
	 * Draws each given cell directly, without the isBrickPossible checks or stone cost. optInt
	 * yields 0 for a missing coordinate, and brickPos is left empty afterwards.
	 */
	public void applyRepair(JSONArray array)
	{
		clearBrickPos();

		JSONArray a;
		for (int i = 0; i < array.length(); i++)
		{
			a = array.optJSONArray(i);
			BBLogger.i("apply repair " + a);

			drawBrick(new Tuple<Integer>(a.optInt(0), a.optInt(1)));
		}

		clearBrickPos();
	}

	public Market getMarket()
	{
		return market;
	}

	/**
	 * The flag is mirrored into GameManager; act reads it to stop managing the zoom click actor
	 * during repair.
	 */
	public void setRepair(boolean isRepair)
	{
		GameManager.getI().setRepairCastle(isRepair);

		this.isRepair = isRepair;
	}
}
