/*
 * Resets a chart's visible ranges. For a Chart with a dataset, it either restores each scale's
 * stored initial range or fits each scale to its series' extremes and widens the fit slightly. Any
 * other ChartBase is treated as a Viewport, and its axis model's original scale is restored.
 */
package app.chart;

import app.chart.model.Sample;
import app.chart.render.AxisModel;
import app.chart.view.Chart;
import app.chart.view.ChartBase;
import app.chart.view.Viewport;

public class AutoRange extends ChartAction {
    public AutoRange(ChartBase chart) {
        super(chart);
    }

    public void autoRange() {
        if (chart instanceof Chart) {
            if (((Chart) chart).getDataset() != null) {
                int scales = renderer.getScalesCount();
                // Stored initial ranges take priority over fitting to the data. Scales without
                // their own initial range are left unchanged in this branch.
                if (renderer.isInitialRangeSet()) {
                    for (int i = 0; i < scales; i++) {
                        if (renderer.isInitialRangeSet(i)) {
                            renderer.setRange(renderer.getInitialRange(i), i);
                        }
                    }                    
                } else {
                    Sample series[] = ((Chart) chart).getDataset().getSeries();
                    int i = series.length;
                    if (i > 0) {
                        for (int j = 0; j < scales; j++) {
                            // Bounds are held as {minX, maxX, minY, maxY} and start at extreme
                            // values, so the first matching series replaces them.
                            double bounds[] = new double[] {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
                            // Only series whose scale number equals j contribute to scale j.
                            for (int k = 0; k < i; k++) if (j == series[k].getScaleNumber()) {
                                bounds[0] = Math.min(bounds[0], series[k].getMinX());
                                bounds[1] = Math.max(bounds[1], series[k].getMaxX());
                                bounds[2] = Math.min(bounds[2], series[k].getMinY());
                                bounds[3] = Math.max(bounds[3], series[k].getMaxY());
                            }

                            // Pad the fitted range by 1/40 of its span on each side
                            double d = Math.abs(bounds[1] - bounds[0]) / 40D;
                            // Example: x spanning 0 to 80 and y spanning 10 to 50 give d = 2 and
                            // d1 = 1, so the range set is {-2, 82, 9, 51}.
                            double d1 = Math.abs(bounds[3] - bounds[2]) / 40D;
                            renderer.setRange(
                                new double[] {
                                    bounds[0] - d, bounds[1] + d, bounds[2] - d1, bounds[3] + d1
                                }, j);
                        }

                    }
                }
            }
        } else {
            AxisModel axis = ((Viewport) chart).getRenderer();
            axis.setScale(axis.getOriginalScale());
        }
    }
}
