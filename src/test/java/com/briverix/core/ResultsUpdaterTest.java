/*
 * Checks how ResultsUpdater merges per-workload result files in a run folder into one results file
 * and scores the performance group. setUp builds the launcher, makes a run folder and selects only
 * the performance benchmarks. result writes files in the workloads' own format, processResults
 * runs the updater on the folder and requires it to return true, and group parses the merged file
 * back to read a group by its child position.
 */
package com.briverix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverix.MobileXPRT;
import com.briverix.ui.MainScreen;

import java.io.File;
import java.io.FileWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class ResultsUpdaterTest {
	MainScreen main;
	File run;

	@Before
	public void setUp() {
		main = new MainScreen();
		run = new File(MainScreen.dataDir() + "results/MED01Jan2026120000");
		run.mkdirs();
		// Only performance benchmarks are selected, so the ux group is later written with enabled
		// false.
		for (Benchmark b : MobileXPRT.benchmarks)
			b.selected = b.category.equals("performance");
	}

	/** A result file as the workloads write it. */
	void result(String file, String name, String seconds) throws Exception {
		FileWriter w = new FileWriter(new File(run, file));
		w.write("<test>\n\t<name>" + name + "</name>\n\t<score>" + seconds
				+ "</score>\n\t<units>seconds</units>\n</test>");
		w.close();
	}

	/** The group at a child position of the merged results' subtests: 1 performance, 3 ux. */
	Element group(int position) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(run, "mobilexprt_results.xml")).getDocumentElement();
		// Positions count every child node of the first subtests element, not only elements, and
		// the cast fails if the node at that position is not an element.
		return (Element) root.getElementsByTagName("subtests").item(0).getChildNodes().item(position);
	}

	String text(Element e, String tag) {
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}

	void processResults() {
		assertTrue(new ResultsUpdater(run.getPath(), main.activity.get(), 480, 800).processResults());
	}

	@Test
	public void allFivePerformanceResultsGiveACalibratedScore() throws Exception {
		// Against the reference times 20, 15, 30, 10, 10 s these are 2, 1, 1, 1 and 2 times as
		// fast: the geometric mean 4^(1/5) times 100 points.
		result("ApplyPhotoEffects.xml", "Apply Photo Effects", "10");
		result("CreatePhotoCollages.xml", "Create Photo Collages", "15");
		result("CreateSlideshow.xml", "Create Slideshow", "30");
		result("EncryptPersonalContent.xml", "Encrypt Personal Content", "10");
		result("DetectFaces.xml", "Detect Faces to Organize Photos", "5");
		processResults();
		Element performance = group(1);
		// 4^(1/5) is about 1.3195, giving 131.95 points, which the group shows rounded as 132.
		assertEquals("132", text(performance, "score"));
		assertEquals("true", text(performance, "enabled"));
		// Each test's seconds are written back with two decimals: the fifth, face detection, shows
		// 5 as 5.00.
		assertEquals("5.00", text((Element) performance.getElementsByTagName("test").item(4), "score"));
		assertEquals("false", text(group(3), "enabled"));
	}

	@Test
	public void aMissingPerformanceResultLeavesTheGroupUnscored() throws Exception {
		// With four of the five performance results absent, the group score is 0, yet the one
		// present still appears at test index 2 as 15.00.
		result("CreateSlideshow.xml", "Create Slideshow", "15");
		processResults();
		assertEquals("0", text(group(1), "score"));
		assertEquals("15.00", text((Element) group(1).getElementsByTagName("test").item(2), "score"));
	}
}
