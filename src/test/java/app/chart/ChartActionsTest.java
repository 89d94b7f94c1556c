/*
 * Checks the AutoRange, Pan and Zoom actions against a MultiScaleRenderer with one scale and a
 * Chart over two samples, reading range 0 back as [xmin, xmax, ymin, ymax] after each step. It
 * covers auto-ranging with a margin, pixel-to-data panning, zooming about the centre and undoing
 * it, pan and zoom limits per axis, restoring initial ranges per scale, and the same actions on a
 * Viewport that has only a centre and a scale.
 */
package app.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import app.chart.model.Dataset;
import app.chart.model.Sample;
import app.chart.render.AxisModel;
import app.chart.render.MultiScaleRenderer;
import app.chart.view.Chart;
import app.chart.view.Viewport;

public class ChartActionsTest {
	private MultiScaleRenderer renderer;
	private Chart chart;

	/** Samples over x 0..40, y 0..20 in a 420x210 px area. */
	@Before
	public void twoSamples() {
		Dataset data = new Dataset();
		Sample a = new Sample("a");
		a.add(0, 0);
		a.add(40, 20);
		Sample b = new Sample("b");
		b.add(10, 5);
		b.add(30, 15);
		data.addSeries(a);
		data.addSeries(b);
		renderer = new MultiScaleRenderer(1);
		chart = new Chart(data, renderer);
		chart.setArea(0, 0, 420, 210);
	}

	private void assertRange(double... expected) {
		// The 1e-9 tolerance absorbs floating-point error in the scaled ranges.
		assertArrayEquals(expected, renderer.getRange(0), 1e-9);
	}

	@Test
	public void autoRangePanZoomMoveTheRanges() {
		new AutoRange(chart).autoRange();
		// 1/40 of the spans 40 and 20 on each side
		assertRange(-1, 41, -0.5, 20.5);
		// 0.1 data units a pixel on both axes; screen y grows downwards
		new Pan(chart).pan(100, 50, 0, 0);
		// The 100 and 50 pixel gaps between the two points become +10 on x and -5 on y; both ends
		// of each range move by the same amount.
		assertRange(9, 51, -5.5, 15.5);
		new Zoom(chart, true, 2).zoom(0);
		// Zooming in by 2 halves each span about its centre: x, 42 wide around 30, becomes 21
		// wide; y, 21 wide around 5, becomes 10.5 wide. Zooming out by 2 then restores both
		// exactly.
		assertRange(19.5, 40.5, -0.25, 10.25);
		new Zoom(chart, false, 2).zoom(0);
		assertRange(9, 51, -5.5, 15.5);
		new AutoRange(chart).autoRange();
		// Auto-range returns to the bounds of the data with their margin, whatever pan and zoom
		// came before.
		assertRange(-1, 41, -0.5, 20.5);
	}

	@Test
	public void panFromDataBoundsStopsAtPanLimitsPerAxis() {
		// The limits are [xmin, xmax, ymin, ymax]. When a pan would push an axis past them, that
		// axis keeps its range (10 to 50 here) instead of being clamped to the limit (15 to 55).
		renderer.setPanLimits(new double[] { -10, 55, -10, 45 });
		// no range set: the pan starts from the samples' bounds, 0.1 units a pixel on both axes
		chart.setArea(0, 0, 400, 200);
		new Pan(chart).pan(100, 0, 0, 100);
		assertRange(10, 50, 10, 30);
		// x would reach 60 and stays; y still moves
		new Pan(chart).pan(100, 0, 0, 100);
		assertRange(10, 50, 20, 40);
	}

	@Test
	public void zoomOutStopsAtZoomLimitsAndZoomsOneAxis() {
		renderer.setRange(new double[] { 0, 40, 0, 20 }, 0);
		renderer.setZoomLimits(new double[] { 0, 100, -100, 100 });
		// x touches its limit: zooming out is refused on x only
		new Zoom(chart, false, 2).zoom(0);
		assertRange(0, 40, -10, 30);
		// Called with 1, the zoom in changes x alone: 0 to 40 halves about 20 to become 10 to 30,
		// and y stays at -10 to 30.
		new Zoom(chart, true, 2).zoom(1);
		assertRange(10, 30, -10, 30);
	}

	@Test
	public void autoRangeRestoresInitialRanges() {
		MultiScaleRenderer two = new MultiScaleRenderer(2);
		Chart c = new Chart(new Dataset(), two);
		two.setInitialRange(new double[] { 1, 2, 3, 4 }, 0);
		two.setRange(new double[] { 5, 6, 7, 8 }, 1);
		// The zoom acts on every scale: scale 1 goes from 5 to 6 and 7 to 8 down to 5.25 to 5.75
		// and 7.25 to 7.75.
		new Zoom(c, true, 2).zoom(0);
		new AutoRange(c).autoRange();
		assertArrayEquals(new double[] { 1, 2, 3, 4 }, two.getRange(0), 1e-9);
		// a scale without an initial range keeps the zoomed one
		assertArrayEquals(new double[] { 5.25, 5.75, 7.25, 7.75 }, two.getRange(1), 1e-9);
	}

	@Test
	public void viewportPansAgainstTheDragAndZoomsItsScale() {
		Viewport v = new Viewport(new AxisModel(1.5f));
		new Pan(v).pan(30.7f, 10, 10, 40);
		assertEquals(-20, v.getCenterX());
		assertEquals(30, v.getCenterY());
		new Zoom(v, true, 2).zoom(0);
		// Zooming in by 2 doubles 1.5 to 3, zooming out by 4 then divides that down to 0.75, and
		// auto-range below returns to the 1.5 the AxisModel was built with.
		assertEquals(3f, v.getRenderer().getScale(), 0);
		new Zoom(v, false, 4).zoom(0);
		assertEquals(0.75f, v.getRenderer().getScale(), 0);
		new AutoRange(v).autoRange();
		assertEquals(1.5f, v.getRenderer().getScale(), 0);
	}
}
