/*
 * Scales a chart's visible ranges about their centres by a fixed factor. For a Chart, zoomOn
 * selects x (1), y (2) or both (0). The renderer's zoom limits block further outward zooming once
 * a range reaches them. For a Viewport, the axis model's scale is multiplied or divided by the
 * factor. Listeners receive a ZoomEvent after each zoom, and notifyUpdate sends them a reset
 * instead.
 */
package app.chart;

import app.chart.render.AxisModel;
import app.chart.view.Chart;
import app.chart.view.ChartBase;
import app.chart.view.Viewport;

import java.util.ArrayList;
import java.util.List;

public class Zoom extends ChartAction {
	
	public Zoom(ChartBase chart, boolean inward, float zoomFactor) {
		super(chart);
		this.inward = inward;
		setZoomFactor(zoomFactor);
	}

	private float zoomFactor;
	private boolean inward;

	private List<ZoomListener> listeners = new ArrayList<ZoomListener>();

	private boolean leftX = false;
	private boolean leftY = false;

	private synchronized void notifyListeners(ZoomEvent event) {
		for (ZoomListener l : listeners)
			l.zoomApplied(event);
	}

	public synchronized void notifyUpdate() {
		for (ZoomListener l : listeners)
			l.zoomReset();
	}

	public void setZoomFactor(float zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	public void zoom(int zoomOn) {
		if (chart instanceof Chart) {
			int scales = renderer.getScalesCount();
			for (int idx = 0; idx < scales; idx++) {
				double range[] = getRange(idx);
				checkRange(range, idx);
				double defaultRanges[] = renderer.getZoomLimits();
				double cx = (range[0] + range[1]) / 2D;
				double cy = (range[2] + range[3]) / 2D;
				double w = range[1] - range[0];
				double h = range[3] - range[2];
				double xmin = cx - w / 2D;
				double xmax = cx + w / 2D;
				double ymin = cy - h / 2D;
				double ymax = cy + h / 2D;
				
				// The limit flags are computed on scale 0 only and reused for every other scale in
				// this call. A null limits array leaves both flags false.
				if(idx==0){
					leftX = defaultRanges!=null && ((xmin<=defaultRanges[0] || xmax>=defaultRanges[1] ));
	                leftY = defaultRanges!=null && ((ymin<=defaultRanges[2] || ymax>=defaultRanges[3] ));
				}
				if (inward) {
					if (renderer.isZoomXEnabled() && (zoomOn == 1 || zoomOn == 0)){
						if(!(leftX && zoomFactor<1)){//don't allow to zoom out after reaching default ranges
							// Example: a range of 0 to 100 with factor 2 gives w = 50, so the new
							// range is 25 to 75.
							w /= zoomFactor;
						}
					}
					if (renderer.isZoomYEnabled() && (zoomOn == 2 || zoomOn == 0)){
						if(!(leftY && zoomFactor<1)){//don't allow to zoom out after reaching default ranges
							h /= zoomFactor;
						}
					}
				} else {
					// Outward zoom multiplies instead, so the same range with factor 2 becomes -50
					// to 150. This step is skipped entirely once the axis's limit flag is set.
					if (renderer.isZoomXEnabled() && !leftX && (zoomOn == 1 || zoomOn == 0))
						w *= zoomFactor;
					if (renderer.isZoomYEnabled() && !leftY && (zoomOn == 2 || zoomOn == 0))
						h *= zoomFactor;
				}
				if (renderer.isZoomXEnabled() && (zoomOn == 1 || zoomOn == 0))
					setXRange(cx - w / 2D, cx + w / 2D, idx);
				if (renderer.isZoomYEnabled() && (zoomOn == 2 || zoomOn == 0))
					setYRange(cy - h / 2D, cy + h / 2D, idx);
			}

		} else {
			AxisModel axis = ((Viewport) chart).getRenderer();
			// Inward zoom multiplies the Viewport scale by the factor, and outward zoom divides by
			// it.
			if (inward)
				axis.setScale(axis.getScale() * zoomFactor);
			else
				axis.setScale(axis.getScale() / zoomFactor);
		}
		notifyListeners(new ZoomEvent(inward, zoomFactor));
	}

}
