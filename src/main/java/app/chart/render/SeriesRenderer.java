/*
 * Plain drawing settings that Chart.draw reads. The defaults are a blue line one pixel wide with
 * no dots, and the line width is also used as the dot radius.
 */
package app.chart.render;

import android.graphics.Color;

/**
 * How one series is drawn: line colour, line width, and whether its points get a filled dot.
 */
public class SeriesRenderer {
	private int color = Color.BLUE;
	private float lineWidth = 1;
	private boolean fillPoints = false;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}
}
