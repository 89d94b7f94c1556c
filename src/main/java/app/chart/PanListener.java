/*
 * Callback with no arguments, so a listener reads the new ranges from the chart itself.
 */
package app.chart;

/**
 * Told after each pan.
 */
public interface PanListener {
	void panApplied();
}
