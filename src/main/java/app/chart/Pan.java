package app.chart;

import app.chart.view.Chart;
import app.chart.view.ChartBase;
import app.chart.view.Viewport;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves chart ranges by the drag distance in data units, refusing a step on an axis that would
 * cross the pan limits.
 */
public class Pan extends ChartAction {
	
	public Pan(ChartBase chart) {
		super(chart);
	}

	private List<PanListener> listeners = new ArrayList<PanListener>();

	/**
	 * True while the previous step was blocked on that axis; when both are and a range is flat,
	 * pan returns early without notifying listeners.
	 */
	private boolean clampedX = false;
	private boolean clampedY = false;

    private double aspectRatio(double[] range)
	{
		// Range layout is xmin, xmax, ymin, ymax; zero height yields Infinity or NaN.
		return Math.abs(range[1] - range[0]) / Math.abs(range[3] - range[2]);
	}

	private synchronized void notifyListeners()
	{
		for(PanListener l : listeners)
			l.panApplied();
	}

	public void pan(float currentX, float currentY, float lastX, float lastY) 
	{
		// Shared across scales: once one scale fails a bound, later scales are not rechecked and
		// are blocked too.
		boolean xLimitMinOK = true;
		boolean xLimitMaxOK = true;
		boolean yLimitMinOK = true;
		boolean yLimitMaxOK = true;
		if (chart instanceof Chart) {
			int yr = renderer.getScalesCount();
			double allAxesLimits[] = renderer.getPanLimits();
			boolean hasAllAxesLimits = (allAxesLimits != null) && (allAxesLimits.length == 4);
			Chart c = (Chart) chart;
			for (int idx = 0; idx < yr; idx++) {
				double[] aarange = getRange(idx);
				double[] oldAxisRange = c.getCalcRange(idx);
				if (clampedX && clampedY) {
					boolean rangesNoChange = (((aarange[0] == aarange[1]) && (oldAxisRange[0] == oldAxisRange[1])) || ((aarange[2] == aarange[3]) && (oldAxisRange[2] == oldAxisRange[3])));
					if (rangesNoChange)
						return;
				}
				checkRange(aarange, idx);
				// Both screen points are mapped for this scale, so deltas are in that scale's data
				// units.
				double screenCoordsA[] = c.toRealPoint(currentX, currentY, idx);
				double screenCoordsB[] = c.toRealPoint(lastX, lastY, idx);
				double deltax = screenCoordsA[0] - screenCoordsB[0];
				double deltay = screenCoordsA[1] - screenCoordsB[1];
				double aspectRatio = aspectRatio(aarange);
				double dx = deltax;
				double dy = deltay;
				// Vertical charts swap screen axes, so deltas are exchanged and rescaled by the
				// aspect ratio.
				if (c.isVertical(renderer)) {
					dx = -deltay * aspectRatio;
					dy = deltax / aspectRatio;
				}
				if (renderer.isPanXEnabled()) {
					if (allAxesLimits != null) {
						if (xLimitMinOK)
							xLimitMinOK = allAxesLimits[0] <= aarange[0] + dx;
						if (xLimitMaxOK)
							xLimitMaxOK = allAxesLimits[1] >= aarange[1] + dx;
					}
					// A step is blocked only when the limits array has exactly four entries.
					if ((hasAllAxesLimits) && ((!xLimitMinOK) || (!xLimitMaxOK))) {
						clampedX = true;
					} else {
						setXRange(aarange[0] + dx, aarange[1] + dx, idx);
						clampedX = false;
					}
				}
				if (renderer.isPanYEnabled()) {
					if (allAxesLimits != null) {
						if (yLimitMinOK)
							yLimitMinOK = allAxesLimits[2] <= aarange[2] + dy;
						if (yLimitMaxOK)
							yLimitMaxOK = allAxesLimits[3] >= aarange[3] + dy;
					}
					if ((hasAllAxesLimits) && ((!yLimitMinOK) || (!yLimitMaxOK))) {
						clampedY = true;
					} else {
						setYRange(aarange[2] + dy, aarange[3] + dy, idx);
						clampedY = false;
					}
				}
			}
		} else {
			Viewport c = (Viewport)chart;
			// Center moves opposite to the drag; the int cast drops fractional pixels.
			c.setCenterX(c.getCenterX() + (int) (lastX - currentX));
			c.setCenterY(c.getCenterY() + (int) (lastY - currentY));
		}
		// Listeners hear about every call, even when all axes were blocked.
		notifyListeners();
	}
}
