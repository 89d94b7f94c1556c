/*
 * Per-scale view settings for an XY Chart. Each scale has a live range and an optional initial
 * range; both are copied in and out, so callers never hold the stored arrays. The pan and zoom
 * switches and limits are plain fields with no checks, and series renderers are matched to series
 * by list position.
 */
package app.chart.render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of an XY chart with one or more scales: the range of each scale (xmin, xmax, ymin,
 * ymax, NaN where not set, so the chart fits that end to its data), the initial ranges that
 * AutoRange restores, pan and zoom limits, which axes pan and zoom, and one SeriesRenderer per
 * series in dataset order.
 */
public class MultiScaleRenderer {
	/**
	 * One row of four values per scale, indexed by scale number; the number of scales is fixed
	 * when the renderer is built.
	 */
	private final double[][] ranges;
	/**
	 * A row stays null until setInitialRange gives that scale one.
	 */
	private final double[][] initialRanges;
	private double[] panLimits;
	private double[] zoomLimits;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private final List<SeriesRenderer> seriesRenderers = new ArrayList<SeriesRenderer>();

	public MultiScaleRenderer(int scales) {
		ranges = new double[scales][4];
		for (double[] range : ranges)
			Arrays.fill(range, Double.NaN);
		initialRanges = new double[scales][];
	}

	public int getScalesCount() {
		return ranges.length;
	}

	public double[] getRange(int scale) {
		// A copy, so a caller's edits take effect only once passed to setRange.
		return ranges[scale].clone();
	}

	public void setRange(double[] range, int scale) {
		// Copies exactly four values into the stored row, so extra entries are ignored and the
		// caller's array is not kept.
		System.arraycopy(range, 0, ranges[scale], 0, 4);
	}

	public boolean isInitialRangeSet() {
		for (int i = 0; i < initialRanges.length; i++) {
			if (isInitialRangeSet(i))
				return true;
		}
		return false;
	}

	public boolean isInitialRangeSet(int scale) {
		return initialRanges[scale] != null;
	}

	public double[] getInitialRange(int scale) {
		return initialRanges[scale].clone();
	}

	/** Sets the range of the scale and keeps it as the one AutoRange goes back to. */
	public void setInitialRange(double[] range, int scale) {
		// Cloned so that later changes to the caller's array do not alter what AutoRange restores.
		initialRanges[scale] = range.clone();
		setRange(range, scale);
	}

	/** xmin, xmax, ymin, ymax that a pan may not cross; null for none. */
	public double[] getPanLimits() {
		return panLimits;
	}

	public void setPanLimits(double[] panLimits) {
		this.panLimits = panLimits;
	}

	/** xmin, xmax, ymin, ymax past which a zoom out stops; null for none. */
	public double[] getZoomLimits() {
		return zoomLimits;
	}

	public void setZoomLimits(double[] zoomLimits) {
		this.zoomLimits = zoomLimits;
	}

	public boolean isPanXEnabled() {
		return panXEnabled;
	}

	public boolean isPanYEnabled() {
		return panYEnabled;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panXEnabled = x;
		panYEnabled = y;
	}

	public boolean isZoomXEnabled() {
		return zoomXEnabled;
	}

	public boolean isZoomYEnabled() {
		return zoomYEnabled;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomXEnabled = x;
		zoomYEnabled = y;
	}

	public synchronized void addSeriesRenderer(SeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	/** The renderer of series i, or null when it has none. */
	public synchronized SeriesRenderer getSeriesRendererAt(int i) {
		// An index past the list, such as a series added without a renderer, gives null rather
		// than an exception, and Chart.draw skips that series.
		return i < seriesRenderers.size() ? seriesRenderers.get(i) : null;
	}
}
