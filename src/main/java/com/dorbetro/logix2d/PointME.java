package com.dorbetro.logix2d;

/**
 * A screen point in pixels: a cell's corner or centre on the board.
 */
public class PointME {
	public int x;
	public int y;

	public PointME() {
	}

	public PointME(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
