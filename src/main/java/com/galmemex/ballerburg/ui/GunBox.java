/*
 * Shows an aiming dialog for one gun, in which the player sets an angle from 0 to 90 and a powder
 * charge from 5 to 20. The values can be changed with arrow buttons, by dragging, or by a double
 * tap that turns the barrel towards the tapped point. The barrel image rotates about its wheel to
 * show the angle. fadeIn loads the values and side from a Target and mirrors the layout through
 * updateBox. Cancel writes the values back; OK writes them back and fires the gun. smallGun is
 * only set by fadeIn, so fadeIn must run before either button can save.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.core.Target;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

public class GunBox extends Box {

    /**
     * Target whose angle, powder and gun rotation are read by fadeIn and written by
     * saveAngleAndPowder.
     */
    private Target smallGun;

    private float angle;
    private float powder;
    private Image wheel;
    private BBActor gun;
    private Image shaft;
    /**
     * Half the wheel width less 5; used as the pivot height and as the length the gun actor
     * extends beyond the shaft.
     */
    private float wheelR;
    private float shaftR;
    private BBLabel angleLabel;
    private BBLabel powderLabel;
    /**
     * Chooses the mirrored layout and the sign of the barrel rotation.
     */
    private boolean isLeft;
    private Image box;
    private Image man;
    private BBActor gestureActor;
    /**
     * Pivot of the gun in the box's coordinates, recomputed by updateBox; double-tap aiming
     * measures directions from it.
     */
    private Vector2 wheelVector;

    public GunBox() {
        super(Box.GUN);
        initBoxImage(BBAssetManager.BOX_0, convertToUI(950), convertToUI(670));

        addBackgroundFadeOut();

        box = setActorPosition(addBoxImage(BBAssetManager.BOX_1, convertToUI(639), convertToUI(432)), convertToUiAtari(14), convertToUiAtari(10), Align.bottomLeft);

        wheel = addImage("png/ui/gun_wheel");
        man = addImage("png/ui/man_large");


        gun = new BBActor();
        addActor(gun);
        // Transform must be on for the group's rotation to apply to the child shaft image.
        gun.setTransform(true);

        shaft = gun.addImage("png/ui/gun_large");
        shaftR = shaft.getWidth() / 2;
        wheelR = wheel.getWidth() / 2 - 5;

        // The extra wheelR of width puts the pivot beyond the inner end of the shaft, at the
        // wheel's centre height.
        gun.setSize(shaft.getWidth() + wheelR, shaft.getHeight());


        gestureActor = addExtendedEventListener(GameManager.getI().getWorldWidth(), new ActorGestureListener() {

            Vector2 touchDown = new Vector2();
            // A drag must move this far from the touch-down point before it commits to an axis.
            float minDelta = 100;
            boolean angleActive = false, powderActive = false;

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // vertical drag changes the angle, horizontal drag the powder; only one per gesture
                float a = deltaY * GameManager.getI().getScreenRatio() * .25f;
                float p = deltaX * GameManager.getI().getScreenRatio() * .05f;

                // Offset from the touch-down point, converted the same way as in touchDown so the
                // two can be compared.
                Vector2 vec = getStage().screenToStageCoordinates(new Vector2(x, y)).sub(touchDown);
                // Until the drag passes 100 on one axis nothing changes; a drag 60 up and 120
                // across then changes only the powder, and the angle stays locked out until the
                // next touch-down.
                if ((Math.abs(vec.y) > minDelta || angleActive) && !powderActive) {
                    angleActive = true;
                    setAngle(angle + a);
                }
                if ((Math.abs(vec.x) > minDelta || powderActive) && !angleActive) {
                    powderActive = true;
                    setPowder(powder + p);
                }
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                // Each new gesture starts uncommitted from a fresh reference point.
                touchDown = getStage().screenToStageCoordinates(new Vector2(x, y));
                angleActive = false;
                powderActive = false;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);

                if (count == 2) {
                    Vector2 tapPoint = gestureActor.localToParentCoordinates(new Vector2(x, y));
                    int dir = isLeft ? -1 : 1;
                    // Shifts the tap point perpendicular to its own direction by the gun width
                    // minus half the shaft width, turning the other way on the left side.
                    tapPoint.add(new Vector2(tapPoint).nor().rotate90(dir).scl(gun.getWidth() - shaftR));
                    // Takes the signed angle from straight up to the vector from the pivot,
                    // converts it to a gun angle, and lets setAngle clamp it to 0..90.
                    setAngle(rotationToAngle(new Vector2(0, 1).angle(tapPoint.sub(wheelVector))));
                }
            }
        });
        addActor(gestureActor);

        // Cancel still saves the edited values; it only skips firing.
        setActorPosition(addTextButton(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("cancel")), convertToUiAtari(236), convertToUiAtari(11), 12, convertToUiAtari(70), convertToUiAtari(20)).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                saveAngleAndPowder();
                fadeOut();
            }
        });

        setActorPosition(addTextButton(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("ok")), convertToUiAtari(236), convertToUiAtari(38), 12, convertToUiAtari(70), convertToUiAtari(20)).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fadeOut();
                saveAngleAndPowder();
                // Both steps run in the same click, so the target already holds the new angle and
                // powder when it is fired.
                GameManager.getI().getGameScreenActor().fireGun(smallGun);
            }
        });


        Actor powderTitle = alignToActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, Align.left, GameManager.getI().getTranslator().getText("powder")), convertToUiAtari(266), convertToUiAtari(26)), box,convertToUiAtari(2), Align.topLeft, Align.bottomLeft);
        alignToActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, Align.left, GameManager.getI().getTranslator().getText("angle")), convertToUiAtari(266), convertToUiAtari(26)), powderTitle,convertToUiAtari(3), Align.top, Align.bottom);

        // The angle row sits at 189 and the powder row at 160; the outer double arrows step by 5
        // and the inner ones by 1.
        BBButton b1 = setActorPosition(setSize(addButton("png/ui/arrow_ll"), convertToUiAtari(26), convertToUiAtari(18)), convertToUiAtari(112), convertToUiAtari(189), Align.bottomLeft);
        BBButton b2 = alignToActor(setSize(addButton("png/ui/arrow_l"), convertToUiAtari(20), convertToUiAtari(18)), b1, convertToUiAtari(2), Align.right, Align.left);
        angleLabel = alignToActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, "0"), convertToUiAtari(42), convertToUiAtari(18)), b2, convertToUiAtari(2), Align.right, Align.left);
        BBButton b3 = alignToActor(setSize(addButton("png/ui/arrow_r"), convertToUiAtari(20), convertToUiAtari(18)), angleLabel, convertToUiAtari(2), Align.right, Align.left);
        BBButton b4 = alignToActor(setSize(addButton("png/ui/arrow_rr"), convertToUiAtari(26), convertToUiAtari(18)), b3, convertToUiAtari(2), Align.right, Align.left);

        BBButton p1 = setActorPosition(setSize(addButton("png/ui/arrow_ll"), convertToUiAtari(26), convertToUiAtari(18)), convertToUiAtari(112), convertToUiAtari(160), Align.bottomLeft);
        BBButton p2 = alignToActor(setSize(addButton("png/ui/arrow_l"), convertToUiAtari(20), convertToUiAtari(18)), p1, convertToUiAtari(2), Align.right, Align.left);
        powderLabel = alignToActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, "0"), convertToUiAtari(42), convertToUiAtari(18)), p2, convertToUiAtari(2), Align.right, Align.left);
        BBButton p3 = alignToActor(setSize(addButton("png/ui/arrow_r"), convertToUiAtari(20), convertToUiAtari(18)), powderLabel, convertToUiAtari(2), Align.right, Align.left);
        BBButton p4 = alignToActor(setSize(addButton("png/ui/arrow_rr"), convertToUiAtari(26), convertToUiAtari(18)), p3, convertToUiAtari(2), Align.right, Align.left);

        b2.addListener(angleClickListener(-1));
        b3.addListener(angleClickListener(1));
        b1.addListener(angleClickListener(-5));
        b4.addListener(angleClickListener(5));

        p2.addListener(powderClickListener(-1));
        p3.addListener(powderClickListener(1));
        p1.addListener(powderClickListener(-5));
        p4.addListener(powderClickListener(5));
        // Both labels must exist before this point, because the setters write their text.
        setPowder(20);
        setAngle(45);
        // Lays out the right-hand variant, since isLeft starts false, and computes wheelVector for
        // double taps.
        updateBox();
    }

    /**
     * Each button only adds its step; clamping is left to setAngle.
     */
    private ClickListener angleClickListener(final int di) {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setAngle(angle + di);
            }
        };
    }

    private ClickListener powderClickListener(final int di) {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setPowder(powder + di);
            }
        };
    }

    private void setAngle(float newAngle) {
        setAngle(newAngle, true);
    }

    private void setAngle(float newAngle, boolean animate) {
        // The angle is kept as a float, but the label shows it truncated: 45.7 shows as "45", and
        // -3 becomes 0.
        angle = Math.max(Math.min(newAngle, 90), 0);
        angleLabel.setText("" + (int) angle);
        updateGunPosition(animate);
    }

    private void setPowder(float newPowder) {
        // Clamped to 5..20: a step from 5 by -1 stays at 5, and 19 + 5 stops at 20.
        powder = Math.max(Math.min(newPowder, 20), 5);
        powderLabel.setText("" + (int) powder);
    }

    public float getPowder() {
        return powder;
    }

    /**
     * Left-side guns rotate within -90..0 and right-side guns within 0..90; at an angle of 45 they
     * get -45 and 45.
     */
    private void updateGunPosition(boolean animate) {
        float newRot;

        if(isLeft)
            newRot = Math.max(Math.min(angleToRotation(), 0), -90);
        else
            newRot = Math.min(Math.max(angleToRotation(), 0), 90);

        if (animate) {
            // Arrow and drag changes turn the barrel over 0.1 seconds; fadeIn passes false so the
            // barrel snaps to the loaded angle.
            gun.addAction(Actions.rotateTo(newRot, .1f));
        } else {
            gun.setRotation(newRot);
        }
    }

    private float angleToRotation() {
        // Inverse of rotationToAngle: on the left an angle of 30 gives -60, and
        // rotationToAngle(-60) gives 30 again.
        return isLeft ? angle - 90 : 90 - angle;
    }

    private float rotationToAngle(float rotation) {
        return isLeft ? rotation + 90 : 90 - rotation;
    }

    /**
     * Must run after isLeft changes. On the left, man and wheel are placed from the box's left
     * edge and the pivot is at the gun's right end. On the right, they are measured from the box's
     * right edge and the pivot is at the left end.
     */
    public void updateBox() {
        if (isLeft) {
            man.setPosition(convertToUI(169) + box.getX(), convertToUI(60.5f) + box.getY(), Align.bottom);
            wheel.setPosition(convertToUI(410) + box.getX(), convertToUI(60.5f) + box.getY(), Align.bottom);

            gun.setOrigin(shaft.getWidth() + wheelR, wheelR);

            shaft.setPosition(0, 0);
            gun.setPosition(wheel.getX() + wheel.getWidth() / 2, wheel.getY(), Align.bottomRight);
        } else {
            man.setPosition(box.getWidth() + box.getX() - convertToUI(169), convertToUI(60.5f) + box.getY(), Align.bottom);
            wheel.setPosition(box.getWidth() + box.getX() - convertToUI(410), convertToUI(60.5f) + box.getY(), Align.bottom);

            gun.setOrigin(0, wheelR);

            shaft.setPosition(gun.getWidth(), 0, Align.bottomRight);
            gun.setPosition(wheel.getX() + wheel.getWidth() / 2, wheel.getY(), Align.bottomLeft);
        }

        // The pivot maps to the same point at any rotation, so wheelVector does not depend on the
        // barrel's current angle.
        wheelVector = gun.localToParentCoordinates(new Vector2(gun.getOriginX(), gun.getOriginY()));
    }


    public void fadeIn(Target smallGun, boolean isLeft) {
        super.fadeIn();
        this.smallGun = smallGun;
        // isLeft is set before setAngle so the loaded angle is turned into a rotation for the
        // correct side.
        this.isLeft = isLeft;
        setPowder(smallGun.getPowder());
        setAngle(smallGun.getAngle(), false);
        updateBox();
    }

    public void saveAngleAndPowder() {
        // Angle and powder are truncated to ints, and the rotation follows the saved angle, not
        // a turn of the gun still in progress.
        smallGun.setGunRotation(isLeft ? (int) angle - 90 : 90 - (int) angle);
        smallGun.setAngle((int) angle);
        smallGun.setPowder((int) powder);
    }

}
