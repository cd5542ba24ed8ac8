/*
 * Shows a number beside a unit text in a boxed row and animates it toward a target. applyValue
 * sets the start and target and resets the timer. act then steps the shown value toward the target
 * once per frame, waits two seconds, and shows the signed total change in green or red. After two
 * more seconds it returns to the plain value, and the two displays keep alternating.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

public class ValueCounter extends BBActor{
	private BBLabel valueLabel;
	private BBLabel unityLabel;
	private int value, endValue;
	private float anchor, dt;
	private String sign = "";
	private int dValue;
	private Color deltaColor;
	private boolean isShowDelta;
	
	public ValueCounter(float width){
		initBoxImage(BBAssetManager.BOX_2, width, 70);
		// Splits the width: the value label is right-aligned in the part left of this point, which
		// is 200 UI units from the right edge, and the unit label fills the rest.
		anchor = width - convertToUI(200);
		valueLabel = setSize(addLabel(BBAssetManager.FONT_M, ""), anchor, getHeight()).setAlignment(Align.right);
		unityLabel = setSize(addLabel(BBAssetManager.FONT_M, ""), getWidth() - anchor, getHeight());
		alignOnLastActor(unityLabel, 8, Align.right, Align.left);
		value = 0;
		endValue = 0;
		deltaColor = Color.BLACK;
	}
	
	public void applyValue(int value, int endValue, String unity){
		// A rising count gets green and a "+". An equal or falling one gets red and no sign,
		// because a negative difference prints its own minus: 10 to 7 shows "-3".
		if(endValue > value){
			deltaColor = GameManager.getI().getGreen();
			sign = "+";
		}else{
			deltaColor = GameManager.getI().getRed();
			sign = "";
		}
		
		this.value = value;
		this.endValue = endValue;
		int i = endValue - value;
		dt = 0.02f / i;
		dValue = i;
		unityLabel.setText(unity);
		valueLabel.setText(""+this.value);
		isShowDelta = false;
		time = 0;
	}
	
	@Override
	public void setColor(Color color){
		super.setColor(color);
		unityLabel.setColor(getColor());
		valueLabel.setColor(getColor());
	}
	
	float time;
	@Override
	public void act(float delta){
		super.act(delta);
		time += delta;
		if(isShowDelta){
			setColor(deltaColor);
			valueLabel.setText(sign+dValue);
			if(time > 2){
				time = 0;
				isShowDelta = false;
			}
		}else{
			setColor(Color.BLACK);
			if(value != endValue){
				// Moves one unit per frame whatever the frame time, so 0 to 300 takes 300 frames.
				if(value < endValue) value++;
				if(value > endValue) value--;
			}else if(time > 2){
				time = 0;
				isShowDelta = true;
			}
			valueLabel.setText(""+value);
		}
	}
}
