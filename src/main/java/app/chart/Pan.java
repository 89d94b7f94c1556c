/*
 * Shifts a chart's visible window by the drag between two screen positions. For a Chart, each
 * scale's range moves by the drag in data units, with the axes swapped in a vertical layout. A
 * shift that would cross the renderer's pan limits is refused. For a Viewport, the centre moves by
 * the pixel difference instead. The clampedX and clampedY flags carry over between calls.
 */
package app.chart;

import app.chart.view.Chart;
import app.chart.view.ChartBase;
import app.chart.view.Viewport;

import java.util.ArrayList;
import java.util.List;

public class Pan extends ChartAction {
	
	public Pan(ChartBase chart) {
		super(chart);
	}

	private List<PanListener> listeners = new ArrayList<PanListener>();

	private boolean clampedX = false;
	private boolean clampedY = false;

    private double aspectRatio(double[] range)
	{
		// Width over height of a {minX, maxX, minY, maxY} range. A zero height gives Infinity, or
		// NaN if the width is zero too.
		return Math.abs(range[1] - range[0]) / Math.abs(range[3] - range[2]);
	}

	private synchronized void notifyListeners()
	{
		for(PanListener l : listeners)
			l.panApplied();
	}

	public void pan(float currentX, float currentY, float lastX, float lastY) 
	{
		// These flags start true on each call. Once one turns false for a scale, it stays false
		// for the later scales, because each is recomputed only while still true.
		boolean xLimitMinOK = true;
		boolean xLimitMaxOK = true;
		boolean yLimitMinOK = true;
		boolean yLimitMaxOK = true;
		if (chart instanceof Chart) {
			int scales = renderer.getScalesCount();
			double allAxesLimits[] = renderer.getPanLimits();
			boolean hasAllAxesLimits = (allAxesLimits != null) && (allAxesLimits.length == 4);
			Chart c = (Chart) chart;
			for (int idx = 0; idx < scales; idx++) {
				double[] range = getRange(idx);
				double[] oldAxisRange = c.getCalcRange(idx);
				// Suppose both axes were refused last time and an axis is degenerate in both
				// ranges. Then the pan returns here, skipping the remaining scales and the
				// listener notification.
				if (clampedX && clampedY) {
					boolean rangesNoChange = (((range[0] == range[1]) && (oldAxisRange[0] == oldAxisRange[1])) || ((range[2] == range[3]) && (oldAxisRange[2] == oldAxisRange[3])));
					if (rangesNoChange)
						return;
				}
				checkRange(range, idx);
				double currentPoint[] = c.toRealPoint(currentX, currentY, idx);
				double lastPoint[] = c.toRealPoint(lastX, lastY, idx);
				double deltax = currentPoint[0] - lastPoint[0];
				double deltay = currentPoint[1] - lastPoint[1];
				double aspectRatio = aspectRatio(range);
				double dx = deltax;
				double dy = deltay;
				// Example: a range 20 wide and 10 high has ratio 2, so deltay = 1 gives dx = -2.
				if (c.isVertical(renderer)) {
					dx = -deltay * aspectRatio;
					dy = deltax / aspectRatio;
				}
				if (renderer.isPanXEnabled()) {
					if (allAxesLimits != null) {
						if (xLimitMinOK)
							xLimitMinOK = allAxesLimits[0] <= range[0] + dx;
						if (xLimitMaxOK)
							xLimitMaxOK = allAxesLimits[1] >= range[1] + dx;
					}
					// Limits clamp only when the array holds exactly four entries. A refused shift
					// is dropped for that axis, not trimmed to the limit.
					if ((hasAllAxesLimits) && ((!xLimitMinOK) || (!xLimitMaxOK))) {
						clampedX = true;
					} else {
						setXRange(range[0] + dx, range[1] + dx, idx);
						clampedX = false;
					}
				}
				if (renderer.isPanYEnabled()) {
					if (allAxesLimits != null) {
						if (yLimitMinOK)
							yLimitMinOK = allAxesLimits[2] <= range[2] + dy;
						if (yLimitMaxOK)
							yLimitMaxOK = allAxesLimits[3] >= range[3] + dy;
					}
					if ((hasAllAxesLimits) && ((!yLimitMinOK) || (!yLimitMaxOK))) {
						clampedY = true;
					} else {
						setYRange(range[2] + dy, range[3] + dy, idx);
						clampedY = false;
					}
				}
			}
		} else {
			Viewport c = (Viewport)chart;
			// The centre moves opposite to the drag. For example, last 100 and current 110 shift
			// centerX by -10. The float difference is truncated to an int.
			c.setCenterX(c.getCenterX() + (int) (lastX - currentX));
			c.setCenterY(c.getCenterY() + (int) (lastY - currentY));
		}
		notifyListeners();
	}
}
