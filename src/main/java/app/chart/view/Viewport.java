/*
 * Holds the state of a round chart: its screen centre, 0,0 until set, and the AxisModel that keeps
 * its scale. It draws nothing itself.
 */
package app.chart.view;

import app.chart.render.AxisModel;

/**
 * A round chart: a centre on screen, in pixels, and a scale.
 */
public class Viewport extends ChartBase {
	private final AxisModel renderer;
	private int centerX;
	private int centerY;

	public Viewport(AxisModel renderer) {
		this.renderer = renderer;
	}

	public AxisModel getRenderer() {
		return renderer;
	}

	public int getCenterX() {
		return centerX;
	}

	public void setCenterX(int centerX) {
		this.centerX = centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public void setCenterY(int centerY) {
		this.centerY = centerY;
	}
}
