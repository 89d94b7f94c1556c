/*
 * Holds the points of one series and updates their bounds as each point is added, so a chart can
 * fit a scale to its data without scanning the points. add and the index reads share the instance
 * lock.
 */
package app.chart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of x, y points, drawn against one scale of the chart.
 */
public class Sample {
	private final String title;
	private final int scale;
	private final List<double[]> points = new ArrayList<double[]>();
	/**
	 * The bounds start at opposite extremes so the first add sets all four; with no points min is
	 * above max, which is why Chart skips empty series.
	 */
	private double minX = Double.MAX_VALUE;
	private double maxX = -Double.MAX_VALUE;
	private double minY = Double.MAX_VALUE;
	private double maxY = -Double.MAX_VALUE;

	public Sample(String title) {
		this(title, 0);
	}

	public Sample(String title, int scale) {
		this.title = title;
		this.scale = scale;
	}

	public synchronized void add(double x, double y) {
		points.add(new double[] { x, y });
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
		minY = Math.min(minY, y);
		maxY = Math.max(maxY, y);
	}

	public String getTitle() {
		return title;
	}

	public int getScaleNumber() {
		return scale;
	}

	public synchronized int getItemCount() {
		return points.size();
	}

	public synchronized double getX(int index) {
		return points.get(index)[0];
	}

	public synchronized double getY(int index) {
		return points.get(index)[1];
	}

	public double getMinX() {
		return minX;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxY() {
		return maxY;
	}
}
