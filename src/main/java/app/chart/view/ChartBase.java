package app.chart.view;

/**
 * Base of the charts that Pan, Zoom and AutoRange act on: an XY Chart or a round Viewport.
 */
public abstract class ChartBase {
}
