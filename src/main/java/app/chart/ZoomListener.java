/*
 * Callback pair: zoomApplied carries a ZoomEvent, while zoomReset carries nothing.
 */
package app.chart;

/**
 * Told after each zoom, and when the zoom is reset.
 */
public interface ZoomListener {
	void zoomApplied(ZoomEvent event);

	void zoomReset();
}
