/*
 * Android view that hosts one Chart: each size change makes the whole view the chart's area, and
 * each draw pass hands the canvas and one reused anti-aliased Paint to Chart.draw, which resets
 * the colour and width per series.
 */
package app.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The view that shows a Chart over its whole size.
 */
public class ChartView extends View {
	private final Chart chart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context, Chart chart) {
		super(context);
		this.chart = chart;
	}

	public Chart getChart() {
		return chart;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setArea(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, paint);
	}
}
