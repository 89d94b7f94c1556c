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

    /**
     * Restores ranges: initial ranges if any were set, otherwise fits each scale to its series
     * bounds; a Viewport instead gets back its original scale.
     */
    public void autoRange() {
        if (chart instanceof Chart) {
            if ((((Chart) chart)).getDataset() != null) {
                int ya = renderer.getScalesCount();
                if (renderer.isInitialRangeSet()) {
                    for (int i = 0; i < ya; i++) {
                        // Scales without their own initial range keep their current range.
                        if (renderer.isInitialRangeSet(i)) {
                            renderer.setRange(renderer.getInitialRange(i), i);
                        }
                    }                    
                } else {
                    Sample ad[] = (((Chart) chart)).getDataset().getSeries();
                    int i = ad.length;
                    // With no series, every range is left as it is.
                    if (i > 0) {
                        for (int j = 0; j < ya; j++) {
                            // Order is minX, maxX, minY, maxY; start values make the first
                            // matching series set them.
                            double ad1[] = new double[] {Double.MAX_VALUE, -1.7976931348623157E+308D, Double.MAX_VALUE, -1.7976931348623157E+308D};
                            for (int k = 0; k < i; k++) if (j == ad[k].getScaleNumber()) {
                                ad1[0] = Math.min(ad1[0], ad[k].getMinX());
                                ad1[1] = Math.max(ad1[1], ad[k].getMaxX());
                                ad1[2] = Math.min(ad1[2], ad[k].getMinY());
                                ad1[3] = Math.max(ad1[3], ad[k].getMaxY());
                            }

                            // Pad the fitted range by 1/40 of its span on each side
                            double d = Math.abs(ad1[1] - ad1[0]) / 40D;
                            double d1 = Math.abs(ad1[3] - ad1[2]) / 40D;
                            // Example: x from 0 to 40 gives d = 1, so the range becomes -1 to 41.
                            renderer.setRange(
                                new double[] {
                                    ad1[0] - d, ad1[1] + d, ad1[2] - d1, ad1[3] + d1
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
