/*
 * Keeps a Viewport's current scale next to the value it was built with, so the scale can be set
 * back to where it began.
 */
package app.chart.render;

/**
 * Scale of a round Viewport, and the scale it started with.
 */
public class AxisModel {
	private final float originalScale;
	private float scale;

	public AxisModel(float scale) {
		this.originalScale = scale;
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getOriginalScale() {
		return originalScale;
	}
}
