/*
 * Draws a Dataset as lines, one per series that has a SeriesRenderer, mapping data to pixels
 * through each scale's range. getCalcRange is the one source of that range, and both draw and
 * toRealPoint use it, so a point picked on screen maps back through the same range it was drawn
 * with. setArea must give a non-zero size before points are mapped.
 */
package app.chart.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.model.Dataset;
import app.chart.model.Sample;
import app.chart.render.MultiScaleRenderer;
import app.chart.render.SeriesRenderer;

/**
 * An XY chart: each series of the dataset is drawn as a line over the screen area set last, with
 * x growing to the right and y upwards.
 */
public class Chart extends ChartBase {
	private final Dataset dataset;
	private final MultiScaleRenderer renderer;
	private int left, top, width, height;

	public Chart(Dataset dataset, MultiScaleRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public Dataset getDataset() {
		return dataset;
	}

	public MultiScaleRenderer getRenderer() {
		return renderer;
	}

	/** The screen area, in pixels, that the chart is drawn in. */
	public void setArea(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * The range drawn for the scale: the renderer's range, with each end it leaves unset taken
	 * from the bounds of the series on that scale.
	 */
	public double[] getCalcRange(int scale) {
		double[] range = renderer.getRange(scale);
		// NaN marks an end that no series has reached; it stays NaN if the scale has no series
		// with points.
		double[] bounds = { Double.NaN, Double.NaN, Double.NaN, Double.NaN };
		for (Sample s : dataset.getSeries()) {
			if (s.getScaleNumber() != scale || s.getItemCount() == 0)
				continue;
			double[] b = { s.getMinX(), s.getMaxX(), s.getMinY(), s.getMaxY() };
			for (int i = 0; i < 4; i++) {
				if (Double.isNaN(bounds[i]))
					bounds[i] = b[i];
				else
					bounds[i] = i % 2 == 0 ? Math.min(bounds[i], b[i]) : Math.max(bounds[i], b[i]);
			}
		}
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(range[i]))
				range[i] = bounds[i];
		}
		return range;
	}

	/** Maps a screen point to data values of the scale. */
	public double[] toRealPoint(float x, float y, int scale) {
		double[] range = getCalcRange(scale);
		// y is counted up from the bottom edge. Example: left 0, width 200, x range 10..30 and
		// pixel x 50 give 10 + 50 * 20 / 200 = 15.
		return new double[] { range[0] + (x - left) * (range[1] - range[0]) / width,
				range[2] + (top + height - y) * (range[3] - range[2]) / height };
	}

	/** This chart lays x out across the screen only, never down it. */
	public boolean isVertical(MultiScaleRenderer renderer) {
		return false;
	}

	/** Draws every series that has a renderer as a line in its colour and width. */
	public void draw(Canvas canvas, Paint paint) {
		Sample[] series = dataset.getSeries();
		canvas.save();
		// Clipping cuts points outside the range at the chart edge; restore gives the canvas back
		// without the clip.
		canvas.clipRect(left, top, left + width, top + height);
		for (int i = 0; i < series.length; i++) {
			SeriesRenderer r = renderer.getSeriesRendererAt(i);
			if (r == null)
				continue;
			double[] range = getCalcRange(series[i].getScaleNumber());
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			// These hold the previous point's pixel, so each point after the first is joined to
			// the one before it.
			float lastX = 0, lastY = 0;
			for (int k = 0; k < series[i].getItemCount(); k++) {
				float x = left + position(series[i].getX(k), range[0], range[1], width);
				float y = top + height - position(series[i].getY(k), range[2], range[3], height);
				if (k > 0)
					canvas.drawLine(lastX, lastY, x, y, paint);
				if (r.isFillPoints())
					canvas.drawCircle(x, y, r.getLineWidth(), paint);
				lastX = x;
				lastY = y;
			}
		}
		canvas.restore();
	}

	/** Where v falls along size pixels; a flat range puts every value in the middle. */
	private static float position(double v, double min, double max, int size) {
		// Example: v 15 in the range 10..30 over 200 pixels lands at pixel 50.
		return max == min ? size / 2f : (float) ((v - min) * size / (max - min));
	}
}
