package com.galmemex.ballerburg.beans;

import java.io.Serializable;

/**
 * A point of the castle layout in its own units (one unit is three world pixels).
 */
public class Position implements Serializable {

	private int x;
	private int y;

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
