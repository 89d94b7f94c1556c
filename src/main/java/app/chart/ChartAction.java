/*
 * Base for actions that change a chart's view: subclasses read a scale's range, change some ends,
 * fill the rest and write the range back through these helpers. The renderer is taken once in the
 * constructor, so the helpers work only on an XY Chart.
 */
package app.chart;

import app.chart.render.MultiScaleRenderer;
import app.chart.view.Chart;
import app.chart.view.ChartBase;

/**
 * Base of the actions on a chart. Ranges are arrays of xmin, xmax, ymin, ymax; a Viewport has no
 * multi-scale renderer, so renderer stays null for it.
 */
public abstract class ChartAction {
	protected ChartBase chart;
	protected MultiScaleRenderer renderer;

	public ChartAction(ChartBase chart) {
		this.chart = chart;
		if (chart instanceof Chart)
			renderer = ((Chart) chart).getRenderer();
	}

	/** The range that the renderer holds for the scale, NaN where it holds none. */
	protected double[] getRange(int scale) {
		return renderer.getRange(scale);
	}

	/** Fills the ends that the renderer leaves open with the range the chart draws. */
	protected void checkRange(double[] range, int scale) {
		// getCalcRange has already filled unset ends from the series bounds, so an end stays NaN
		// here only when no series on the scale has points.
		double[] calcRange = ((Chart) chart).getCalcRange(scale);
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(range[i]))
				range[i] = calcRange[i];
		}
	}

	protected void setXRange(double min, double max, int scale) {
		double[] range = renderer.getRange(scale);
		range[0] = min;
		range[1] = max;
		renderer.setRange(range, scale);
	}

	protected void setYRange(double min, double max, int scale) {
		double[] range = renderer.getRange(scale);
		range[2] = min;
		range[3] = max;
		renderer.setRange(range, scale);
	}
}
