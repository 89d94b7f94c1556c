/*
 * Draws a ChartView onto a canvas that records calls instead of pixels, then compares the log of
 * lines and dots, with colours as hex ARGB, against the expected drawing of two styled series. It
 * checks how data maps to view pixels, that each series keeps its own colour and width, and that
 * dots appear only for the series with fill points on.
 */
package app.chart;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.chart.model.Dataset;
import app.chart.model.Sample;
import app.chart.render.MultiScaleRenderer;
import app.chart.render.SeriesRenderer;
import app.chart.view.Chart;
import app.chart.view.ChartView;

@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {
	/** Writes down each line and dot with the colour it is drawn in. */
	static class RecordingCanvas extends Canvas {
		final List<String> drawn = new ArrayList<String>();

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			// Only drawLine and drawCircle are recorded; any other drawing call falls through to
			// Canvas and is not checked.
			drawn.add(Integer.toHexString(paint.getColor()) + " line " + x0 + "," + y0 + " " + x1 + "," + y1
					+ " w" + paint.getStrokeWidth());
		}

		@Override
		public void drawCircle(float x, float y, float radius, Paint paint) {
			drawn.add(Integer.toHexString(paint.getColor()) + " dot " + x + "," + y);
		}
	}

	/**
	 * Builds a style for one series; the order of addSeriesRenderer calls pairs the styles with
	 * the series.
	 */
	private static SeriesRenderer style(int color, float width, boolean dots) {
		SeriesRenderer r = new SeriesRenderer();
		r.setColor(color);
		r.setLineWidth(width);
		r.setFillPoints(dots);
		return r;
	}

	@Test
	public void drawsEachSeriesAsLinesInItsColourOverTheView() {
		Dataset data = new Dataset();
		Sample a = new Sample("a");
		a.add(0, 0);
		a.add(40, 20);
		Sample b = new Sample("b");
		b.add(10, 5);
		b.add(30, 15);
		data.addSeries(a);
		data.addSeries(b);
		MultiScaleRenderer renderer = new MultiScaleRenderer(1);
		renderer.addSeriesRenderer(style(Color.RED, 2, false));
		renderer.addSeriesRenderer(style(Color.BLUE, 8, true));
		ChartView view = new ChartView(RuntimeEnvironment.getApplication(), new Chart(data, renderer));
		// Without a layout the view has no size; 400x200 fixes the pixel scale that the expected
		// coordinates use.
		view.layout(0, 0, 400, 200);
		RecordingCanvas canvas = new RecordingCanvas();
		view.draw(canvas);
		List<String> expected = new ArrayList<String>();
		// Data 0 to 40 by 0 to 20 fills 400x200 at 10 pixels a unit with y flipped, so (0,0) lands
		// at 0,200 and (40,20) at 400,0; series a has no dots.
		expected.add("ffff0000 line 0.0,200.0 400.0,0.0 w2.0");
		// (10,5) lands at 100,150 and (30,15) at 300,50. The expected order is the first dot, the
		// segment, then the second dot, so a change in drawing order fails this test.
		expected.add("ff0000ff dot 100.0,150.0");
		expected.add("ff0000ff line 100.0,150.0 300.0,50.0 w8.0");
		expected.add("ff0000ff dot 300.0,50.0");
		assertEquals(expected, canvas.drawn);
	}
}
