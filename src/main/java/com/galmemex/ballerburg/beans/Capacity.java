package com.galmemex.ballerburg.beans;

import java.io.Serializable;

/**
 * A grid of container slots: col slots side by side, row slots stacked.
 */
public class Capacity implements Serializable {

	private int col;
	private int row;

	public Capacity(int col, int row) {
		this.col = col;
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	/**
	 * The number of slots.
	 */
	public int getProduct() {
		return col * row;
	}
}
