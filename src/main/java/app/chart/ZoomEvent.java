/*
 * Immutable value handed to ZoomListener.zoomApplied, carrying whether the zoom went inward and by
 * what factor.
 */
package app.chart;

/**
 * One applied zoom: its direction and factor.
 */
public class ZoomEvent {
	public final boolean inward;
	public final float factor;

	public ZoomEvent(boolean inward, float factor) {
		this.inward = inward;
		this.factor = factor;
	}
}
