/*
 * Synchronized list of series; getSeries returns an array snapshot, so callers can loop over it
 * while other threads add series.
 */
package app.chart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series that one chart draws, in the order they were added.
 */
public class Dataset {
	private final List<Sample> series = new ArrayList<Sample>();

	public synchronized void addSeries(Sample sample) {
		series.add(sample);
	}

	public synchronized Sample[] getSeries() {
		return series.toArray(new Sample[series.size()]);
	}
}
