/*
 * Counts down a turn timer while enabled, advanced only by onPauseAct, and shows the seconds once
 * time falls below initVisibleTime. It vibrates at initVisibleTime + 5 and at initVisibleTime when
 * vibration is on. The first drop below zero notifies the game screen once and shortens the next
 * turn through penaltyTimer; rewardTimer lengthens it again, up to the configured time.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.galmemex.ballerburg.ui.BBActor;
import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;

public class Countdown extends BBActor
{
	private BBLabel label;

	private int defaultInitVisibleTime = 9;
	private float initTime;
	private float initVisibleTime;
	private boolean isEnabled;
	private float time;

	private int showTime;
	private boolean wasNotified;

	public Countdown()
	{
		label = addLabel(BBAssetManager.FONT_COUNTDOWN, "0");
		layout(label);

		label.setFontColor(new Color(0f, 0f, 0f, 1f));

		copySize(label, this);

		restartTimer();

		resetInitTime();
		initVisibleTime = defaultInitVisibleTime;

		wasNotified = false;

		disableCountdown();

		setTouchable(Touchable.disabled);
	}

	private void resetInitTime()
	{
		initTime = GameManager.getI().getCountDownTime();
	}

	public void penaltyTimer()
	{
		// Shortens by 40 percent with a floor of 10: 30 becomes 18, and 12 becomes round(7.2) = 7,
		// which is raised to 10.
		initTime = Math.max(Math.round(initTime * 0.6f), 10);
		initVisibleTime = Math.min(initTime - 1, defaultInitVisibleTime);
		
		BBLogger.i("penaltyTimer = " + initTime);
	}

	public void rewardTimer()
	{
		// Lengthens by 60 percent, capped at the configured time: 18 becomes round(28.8) = 29.
		initTime = Math.min(Math.round(initTime * 1.6f), GameManager.getI().getCountDownTime());
		initVisibleTime = Math.min(initTime - 1, defaultInitVisibleTime);
		
		BBLogger.i("rewardTimer = " + initTime);
	}

	public void restart()
	{
		restartTimer();

		enableCountdown();
	}

	public void restartTimer()
	{
		time = initTime;
		showTime = ((int) time);

		wasNotified = false;

		updateLabel();
	}

	public void onPauseAct(float delta)
	{
		super.act(delta);

		if (isEnabled)
		{
			time -= delta;

			// Rounds up for display: time 8.4 shows 9, and 0 shows while time is between -1 and 0.
			// The display changes to 0 exactly when time goes negative, which is what triggers the
			// end check below.
			int newShowTime = (int) (time + 1);
			if (newShowTime != showTime)
			{
				showTime = newShowTime;

				updateLabel();

				if (newShowTime == (int) (initVisibleTime + 5) || newShowTime == (int) initVisibleTime)
				{
					if (GameManager.getI().getPref().isVibration())
					{
						Gdx.input.vibrate(1000);
					}
				}

				if (time < 0 && !wasNotified)
				{
					wasNotified = true;

					penaltyTimer();

					GameManager.getI().getGameScreenActor().onCountDownEnd();
				}
			}
		}
	}

	public void disableCountdown()
	{
		BBLogger.i("disableCountdown");
		setVisible(false);
		isEnabled = false;
	}

	public void enableCountdown()
	{
		BBLogger.i("enableCountdown");
		setVisible(true);
		isEnabled = true;
	}

	public void updateLabel()
	{
		label.setText("" + showTime);
		// The label stays hidden until time drops below the visible threshold, and again once
		// showTime would be negative.
		label.setVisible(initVisibleTime > time && showTime >= 0);
	}
}
