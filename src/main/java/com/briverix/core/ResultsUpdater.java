/*
 * Merges per-test benchmark result files into one results XML, turns raw sub-test scores into
 * calibrated scores, and adds version, test-selection and device details. processResults drives
 * the whole flow. It loads a results template from the config folder into the shared
 * resultsDocument. loadTestFile and applyCalibration then change that in-memory DOM, and
 * saveResultsDocument writes it into resultsDir. After that, updateVersionName, updateTestStates
 * and updateSystemInfo each re-read the saved file, edit it and write it back, so they only work
 * once the save has succeeded.
 */
package com.briverix.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.briverix.MobileXPRT;
import com.briverix.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds the paths and screen size it is given, plus the DOM being built; one instance handles one
 * processResults run.
 */
public class ResultsUpdater {
	String resultsBaseUrl;
	String resultsDir;
	String resultsFileName;
	String calibrationFileName;
	int screenWidth = 0, screenHeight = 0;
	/**
	 * Shared state: initResultsDocument fills it, loadTestFile and applyCalibration edit it in
	 * memory, and saveResultsDocument serialises it.
	 */
	Document resultsDocument;
	Context context = null;

	public ResultsUpdater(String resultsDir,Context context,int screenWidth,int screenHeight) {
		// Template and calibration files are read from this config folder on external storage,
		// while the finished results are written to resultsDir; the two locations differ.
		resultsBaseUrl = "file://"+Environment.getExternalStorageDirectory()+"/Android/data/com.briverix/MobileXPRT/config/";
		this.resultsFileName = "mobilexprt_results.xml";
		this.calibrationFileName = "calibration.xml";
		this.resultsDir = resultsDir;
		this.context = context;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
	}
	/**
	 * Returns the n-th root of the product of all items, or 0 for an empty list; callers drop
	 * zero, infinite and NaN entries before calling.
	 */
	public static float geometricMean(List<Float> items) {
		if (items.size() == 0)
			return 0.0f;
		float product = items.get(0);
		for (int i = 1; i < items.size(); ++i)
			product *= items.get(i);
		double mean = product;
		// Example: items [2, 8] give product 16, and 16^(1/2) = 4.
		mean = Math.pow(mean, 1.0/items.size());
		return (float)mean;
	}

	/**
	 * Copies name, score and units from one test result file under resultsDir into every test
	 * element of resultsDocument whose name matches; returns false if the file is absent or
	 * anything fails.
	 */
	private boolean loadTestFile(String relativeTestFilePath) {
		String testName, score, units;
		Document document;
		Element element;
		try {
			File f = new File(this.resultsDir+"/"+ relativeTestFilePath);
			// A missing file returns false without logging; the caller logs the failure by file
			// name.
			if (f.exists()) {

				URL url = new URL ("file://"+this.resultsDir+"/"+ relativeTestFilePath);
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

				InputSource is = new InputSource(url.openStream());

				try {
					document = db.parse(is);
				} finally {
					is.getByteStream().close();
				}
				document.getDocumentElement().normalize();

				// Only the first name, score and units elements of the result file are used, so
				// each file is expected to describe a single test.
				NodeList nodeList = document.getElementsByTagName("name");
				testName = nodeList.item(0).getTextContent();
				nodeList = document.getElementsByTagName("score");
				score = nodeList.item(0).getTextContent();
				nodeList = document.getElementsByTagName("units");
				units = nodeList.item(0).getTextContent();

				NodeList tests = this.resultsDocument.getElementsByTagName("test");

				// Name matching ignores case and does not stop at the first hit, so every test
				// element with that name is overwritten.
				for (int ti = 0; ti < tests.getLength(); ++ti ) {
					element = (Element)tests.item(ti);
					if (element.getElementsByTagName("name").item(0).getTextContent().equalsIgnoreCase(testName)) {
						Node scoreNode = element.getElementsByTagName("score").item(0);
						// The score is reformatted with US locale to two decimals, e.g. "12.345"
						// becomes "12.35"; a score that is not a number throws and ends in the
						// catch below.
						scoreNode.setTextContent(String.format(Locale.US, "%.2f", Float.parseFloat(score)));
						Node unitsNode = element.getElementsByTagName("units").item(0);	
						unitsNode.setTextContent(units.toLowerCase(Locale.US));
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// Any exception lands here, including parse errors or missing tags, not only a missing
			// file.
			Log.e("MobileXPRT",relativeTestFilePath+ " not found");
			return false;
		}
	}

	/**
	 * Parses the results template from the config folder into resultsDocument; every later step
	 * depends on this succeeding.
	 */
	private boolean initResultsDocument() {
		InputStream is;
		try {
			URL url = new URL (this.resultsBaseUrl + this.resultsFileName);
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			is = url.openStream();
			try {
				this.resultsDocument = db.parse(is);
			} finally {
				is.close();
			}
			this.resultsDocument.getDocumentElement().normalize();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MobileXPRT", "Failure in initializing results xml file");
			return false;
		}

		return true;
	}

	/**
	 * Serialises the in-memory resultsDocument to resultsDir, replacing any file already there;
	 * the later update methods read this written file.
	 */
	private boolean saveResultsDocument() {
		Transformer transformer;
		try {
			transformer =  TransformerFactory.newInstance().newTransformer();
			File d = new File (this.resultsDir+"/"+this.resultsFileName);
			StreamResult streamResult = new StreamResult(d);
			DOMSource source = new DOMSource(this.resultsDocument);
			Log.i("MobileXPRT", d.toString());
			transformer.transform(source, streamResult);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("MobileXPRT", "Writing back to Results xml file failed");
			return false;
		}
		return true;
	}
	/**
	 * Scores each top-level sub-test against a calibration file whose layout mirrors the results
	 * document. For each sub-test it takes the ratio of calibration to measured score for every
	 * nested test. It combines those ratios by geometric mean and multiplies by the calibration
	 * score to get the value written into the results. It returns false on any structural, name or
	 * unit mismatch, or on an exception.
	 */
	private boolean applyCalibration() {
		DocumentBuilder db;
		Document document;
		InputStream is;
		try {
			URL url = new URL (this.resultsBaseUrl + this.calibrationFileName);
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			is = url.openStream();
			try {
				document = db.parse(is);
			} finally {
				is.close();
			}
			document.getDocumentElement().normalize();

			Element calTestElement = (Element) document.getElementsByTagName(
					"test").item(0);
			Element resultsTestElement = (Element) this.resultsDocument
					.getElementsByTagName("test").item(0);

			NodeList t1 = calTestElement.getElementsByTagName("subtests");
			Element e1 = (Element) t1.item(0);
			NodeList testCalibrationList = e1.getChildNodes();
			int testCalibrationCount = testCalibrationList.getLength();

			t1 = resultsTestElement.getElementsByTagName("subtests");
			e1 = (Element) t1.item(0);
			NodeList testResultsList = e1.getChildNodes();
			int testResultsCount = testResultsList.getLength();

			// The counts include whitespace text nodes, so both files must have the same child
			// node layout, not just the same number of elements.
			if (testCalibrationCount != testResultsCount) {
				Log.e("MobileXPRT", "Calibration file and results file have different number of tests, testCalibrationCount = " + testCalibrationCount + " testResultsCount = " + testResultsCount);
				return false;
			}
			int calElementCount = 0;
			List<Float> results = new ArrayList<Float>();
			for (int i = 0; i < testResultsCount; ++i) {
				// Index i walks both lists in step, which relies on the equal counts checked
				// above; only element positions in the calibration list are processed.
				if(testCalibrationList.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element calElement = (Element) testCalibrationList.item(i);
					Element resultsElement = (Element) testResultsList.item(i);
					NodeList calsubtestlist = ((Element)calElement.getElementsByTagName("subtests").item(0)).getChildNodes();
					int calsubtestcount = 0;
					// Only child nodes named test are counted; text nodes between them are ignored
					// here.
					for (int j=0; j<calsubtestlist.getLength(); j++) {
						if (calsubtestlist.item(j).getNodeName().equalsIgnoreCase("test")) {
							calsubtestcount++;
						}
					}
					NodeList ressubtestlist = ((Element)resultsElement.getElementsByTagName("subtests").item(0)).getChildNodes();
					int ressubtestcount = 0;
					for (int j=0; j<ressubtestlist.getLength(); j++) {
						if (ressubtestlist.item(j).getNodeName().equalsIgnoreCase("test")) {
							ressubtestcount++;
						}
					}
					if (calsubtestcount != ressubtestcount) {
						Log.e("MobileXPRT","Different number of sub tests in caliberation file and results file");
						return false;
					}
					calElementCount += 1;
					List<Float> calResultsDivided = new ArrayList<Float>();
					// The loop runs over the results list but checks node types on the calibration
					// list, so the nested lists must also line up position by position.
					for  (int j=0; j < ressubtestlist.getLength(); j++) {
						if(calsubtestlist.item(j).getNodeType() == Node.ELEMENT_NODE) {

							Element calsubelement = (Element) calsubtestlist.item(j);
							Element resultssubelement = (Element) ressubtestlist.item(j);
							String calname = calsubelement.getElementsByTagName("name").item(0).getTextContent();
							String resultsname = resultssubelement.getElementsByTagName("name").item(0).getTextContent();
							if (!calname.equalsIgnoreCase(resultsname)) {
								Log.e("MobileXPRT",String.format("names from calibration file (%s) did not match results file (%s)",calname,resultsname));
								return false;
							}
							String calstring = calsubelement.getElementsByTagName("units").item(0).getTextContent();
							String resultsstring = resultssubelement.getElementsByTagName("units").item(0).getTextContent();
							calstring = calstring.trim();
							resultsstring = resultsstring.trim();
							if  (!calstring.equalsIgnoreCase(resultsstring))    {
								Log.e("MobileXPRT", String.format("Calibration file units for this test (%s) are different from that in the results file (%s) for test (%s)",calstring,resultsstring,resultsname));
								return false;
							}
							// Example: units "ms", calibration 100 and measured 50 give 2.0. For
							// FPS, measured 60 over calibration 30 also gives 2.0, so a higher
							// ratio always means better.
							float calScore = Float.parseFloat((calsubelement).getElementsByTagName("score").item(0).getTextContent());
							float resultsScore = Float.parseFloat((resultssubelement).getElementsByTagName("score").item(0).getTextContent());
							// FPS and ratio scores are divided the other way round
							if  (resultsstring.equalsIgnoreCase("FPS") || resultsstring.equalsIgnoreCase("ratio"))
								calResultsDivided.add(resultsScore/calScore);
							else calResultsDivided.add(calScore/resultsScore);
						}
					}
					String calname = calElement.getElementsByTagName("name").item(0).getTextContent();
					String resultsname = resultsElement.getElementsByTagName("name").item(0).getTextContent();
					if (!calname.equalsIgnoreCase(resultsname)){
						Log.e("MobileXPRT", String.format("Test name in calibration file (%s) does not match that in the results file (%s)",calname,resultsname));
						return false;
					}

					// Ratios that are zero, infinite or NaN, such as from a measured score of 0,
					// are removed before averaging.
					Iterator<Float> itr = calResultsDivided.iterator();

					while(itr.hasNext()) {
					    float f = itr.next();
					    if(f == 0.0f || Float.isInfinite(f) || Float.isNaN(f)) {
					        itr.remove();
					    }
					}
					float testmean = geometricMean(calResultsDivided);
					// If any ratio was removed, the whole sub-test is scored 0 rather than
					// averaged over the rest.
					if (calsubtestcount != calResultsDivided.size()) {
						testmean = 0.0f;
					}
					// Example: ratios 2 and 0.5 give a mean of 1, so a calibration score of 80
					// yields 80.
					float calculatedScore = Float.parseFloat(calElement.getElementsByTagName("score").item(0).getTextContent());
					calculatedScore *= testmean;
					Node score = resultsElement.getElementsByTagName("score").item(0);
					// Float.compare treats NaN as equal to NaN, so this catches a NaN mean, which
					// a == test would miss.
					if (Float.compare(testmean, Float.NaN) == 0 ||  (Float.isInfinite(testmean))) {
						calculatedScore = 0.0f;
					}

					// The stored score is rounded to a whole number, e.g. 79.6 becomes "80".
					String formatted = String.format("%d",Math.round(calculatedScore));
					score.setTextContent(formatted);
					if (Float.compare(testmean, Float.NaN) != 0 && (!Float.isInfinite(testmean))) {
						results.add(new Float(testmean));
					}

				}
			}

			// After all sub-tests succeed, the result depends only on whether the top-level test
			// names match, ignoring case.
			return calTestElement.getElementsByTagName("name").item(0).getTextContent().equalsIgnoreCase(resultsTestElement.getElementsByTagName("name").item(0).getTextContent());

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Re-reads the saved results file, writes the app's version name joined to the build_id string
	 * resource into the first version element, and saves it back.
	 */
	private boolean updateVersionName() {
		PackageInfo pInfo;
		String version;
		Document document;
		try {
			URL url = new URL ("file://"+this.resultsDir+"/"+this.resultsFileName);
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource isource = new InputSource(url.openStream());

			try {
				document = db.parse(isource);
			} finally {
				isource.getByteStream().close();
			}
			document.getDocumentElement().normalize();
			Element testElement = (Element) document.getElementsByTagName("test").item(0);

			Node versionNode = testElement.getElementsByTagName("version").item(0);
			pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			version = pInfo.versionName;
			String build = this.context.getString(R.string.build_id);
			// Example: version name 3.0 with build 123 is stored as "3.0;123".
			version+=";"+build;
			versionNode.setTextContent(version);

			Transformer transformer =  TransformerFactory.newInstance().newTransformer();
			DOMSource source = new DOMSource(document);
			StreamResult streamResult = new StreamResult(new File(this.resultsDir+"/"+this.resultsFileName));

			transformer.transform(source, streamResult);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Re-reads the saved results file, fills each child element of systeminfo that it recognises
	 * with a live device value, and writes the file back. Elements are matched by exact,
	 * case-sensitive name, and any element the template lacks is never added.
	 */
	private boolean updateSystemInfo() {
		Document document;
		try {
			URL url = new URL ("file://"+this.resultsDir+"/"+this.resultsFileName);
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			InputSource isource = new InputSource(url.openStream());
			try {
				document = db.parse(isource);
			} finally {
				isource.getByteStream().close();
			}
			document.getDocumentElement().normalize();

			//  References to elements in the document.
			Element testElement = (Element) document.getElementsByTagName("test").item(0);

			Element systemInfoElement = (Element) testElement.getElementsByTagName(
					"systeminfo").item(0);
			NodeList nl = systemInfoElement.getChildNodes();
			// Only elements already present in the template get values; unknown names are left
			// untouched.
			for (int i=0; i<nl.getLength();i++) {
				if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element)nl.item(i);
					if (e.getNodeName().equals("Manufacturer")) {
						e.setTextContent(android.os.Build.MANUFACTURER);
					}
					if (e.getNodeName().equals("Model")) {
						e.setTextContent(android.os.Build.MODEL);
					}

					if (e.getNodeName().equals("BatteryLevel")) {
						// Passing a null receiver returns the last sticky battery broadcast
						// without registering anything; the level is -1 if the extra is absent.
						IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
						Intent batteryStatus = this.context.getApplicationContext().registerReceiver(null, ifilter);
						int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
						e.setTextContent(Integer.toString(level));
					}

					if (e.getNodeName().equals("DisplayResolution")) {
						e.setTextContent(Integer.toString(screenWidth)+" x "+Integer.toString(screenHeight));
					}

					if (e.getNodeName().equals("CpuFrequency")) {
						// readCpuFrequency returns kHz, so dividing by 1000 gives MHz, e.g.
						// 1800000 becomes "1800.0 MHz".
						e.setTextContent(Double.toString(readCpuFrequency()/1000)+" MHz");
					}
					if (e.getNodeName().equals("AvailableFrequencies")) {
						e.setTextContent(readAvailableFrequencies());
					}

					if (e.getNodeName().equals("Cpus")) {
						e.setTextContent(Integer.toString(countCpus()));
					}
					if (e.getNodeName().equals("BuildID")) {
						e.setTextContent(android.os.Build.ID);
					}
					if (e.getNodeName().equals("LinuxKernel")) {
						e.setTextContent(System.getProperty("os.version"));
					}

					if (e.getNodeName().equals("OSVersion")) {
						e.setTextContent(android.os.Build.VERSION.RELEASE);
					}
					if (e.getNodeName().equals("Ram")) {
						e.setTextContent(readTotalRam());
					}
					if (e.getNodeName().equals("Storage")) {
						e.setTextContent(readStorageInfo());
					}
					if (e.getNodeName().equals("ABI_SUPPORTED")) {
						e.setTextContent(getAbiInfo());
					}


				}
			}

			Transformer transformer =  TransformerFactory.newInstance().newTransformer();
			DOMSource source = new DOMSource(document);
			StreamResult streamResult = new StreamResult(new File(this.resultsDir+"/"+this.resultsFileName));

			transformer.transform(source, streamResult);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}



	/**
	 * Works out whether any selected benchmark in MobileXPRT.benchmarks is in the ux or the
	 * performance category. It then writes those flags into the enabled elements of the saved
	 * results file.
	 */
	private boolean updateTestStates() {
		Document document;
		boolean uxEnabled, perfEnabled;
		uxEnabled = perfEnabled = false;
		// A category only needs one selected benchmark to count as enabled.
		for (int i = 0; i < MobileXPRT.benchmarks.length; i++) {
			if (MobileXPRT.benchmarks[i].category.equals("ux") && MobileXPRT.benchmarks[i].selected)
				uxEnabled = true;
			if (MobileXPRT.benchmarks[i].category.equals("performance") && MobileXPRT.benchmarks[i].selected)
				perfEnabled = true;
		}
		try {
			URL url = new URL ("file://"+this.resultsDir+"/"+this.resultsFileName);
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource isource = new InputSource(url.openStream());

			try {
				document = db.parse(isource);
			} finally {
				isource.getByteStream().close();
			}
			document.getDocumentElement().normalize();

			//  References to elements in the document.
			Element testElement = (Element) document.getElementsByTagName("test").item(0);

			Element subtestsElement = (Element) testElement.getElementsByTagName(
					"subtests").item(0);
			NodeList nl = subtestsElement.getChildNodes();
			for (int i=0; i<nl.getLength();i++) {
				if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element)nl.item(i);
					Node enabled = e.getElementsByTagName("enabled").item(0);
					// Child indices 1 and 3 hold the performance and ux tests
					if (i == 1) {
						enabled.setTextContent(Boolean.toString(perfEnabled));
					}
					if (i == 3) {
						enabled.setTextContent(Boolean.toString(uxEnabled));
					}
				}
			}

			Transformer transformer =  TransformerFactory.newInstance().newTransformer();
			DOMSource source = new DOMSource(document);
			StreamResult streamResult = new StreamResult(new File(this.resultsDir+"/"+this.resultsFileName));

			transformer.transform(source, streamResult);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reads cpu0's current scaling frequency by running cat on the sysfs file; returns the raw
	 * number (kHz), or 0 on an I/O error.
	 */
	private double readCpuFrequency() {
		double currentFrequency = 0;
		String result= null;
		try {
			String strCpuFreq1 = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
			String[] cpuFreqArgs = {"/system/bin/cat", strCpuFreq1};
			ProcessBuilder cpuFreqBuilder = new ProcessBuilder(cpuFreqArgs);
			Process process = cpuFreqBuilder.start();
			InputStream inputStream = process.getInputStream();
			byte[] reByte = new byte[1024];
			int read = inputStream.read(reByte);
			result = "0";
			if (read != -1)
				result = new String(reByte);
			process.destroy();
			inputStream.close();
			// Only the first read of at most 1024 bytes is parsed; if nothing is read, the value
			// "0" is parsed instead.
			currentFrequency = Double.parseDouble(result);
		} catch (IOException e) {
			currentFrequency = 0;
			e.printStackTrace();
		}
		return currentFrequency;
	}
	/**
	 * Builds a text of cpu0 frequencies in whole MHz. It uses the space-separated
	 * available-frequencies list when that sysfs file exists, and otherwise a max/min string from
	 * cpuinfo_min_freq and cpuinfo_max_freq. It returns null on an I/O error.
	 */
	private String readAvailableFrequencies() {
		String result = "";
		int min_mhz = 0, max_mhz = 0;
		try {
			String strCpuFreq1 = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies";
			String[] cpuFreqArgs = {"/system/bin/cat", strCpuFreq1};
			File f = new File (strCpuFreq1);
			// The existence check picks the source; the fallback branch never checks whether its
			// own files exist.
			if (f.exists()) {
				ProcessBuilder cpuFreqBuilder = new ProcessBuilder(cpuFreqArgs);
				Process process = cpuFreqBuilder.start();
				InputStream inputStream = process.getInputStream();
				byte[] reByte = new byte[1024];
				int read = inputStream.read(reByte);
				String currentFrequency = "0";
				if (read != -1)
					currentFrequency = new String(reByte);
				process.destroy();
				inputStream.close();
				String[] freqs = currentFrequency.split(" ");
				for (int i=0; i<freqs.length-1; i++) {
					// Each kHz value is divided by 1000 and truncated, e.g. "1593600" becomes
					// 1593; the last token from the split is never converted.
					double d = Double.valueOf(freqs[i].trim())/1000;
					int j = (int)d;
					result += String.format("%d",j) + " ";
				}
				result = result.trim();
			} else {
				// The fallback reads min first, then max, reusing the same buffer, and formats
				// them as "Max Freq: X MHz ,Min Freq:Y MHz".
				String strCpuFreq2 = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
				String[] min_args = {"/system/bin/cat", strCpuFreq2};
				String strCpuFreq3 = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
				String[] max_args = {"/system/bin/cat", strCpuFreq3};
				ProcessBuilder cpuFreqBuilder = new ProcessBuilder(min_args);
				Process process = cpuFreqBuilder.start();
				InputStream inputStream = process.getInputStream();
				byte[] reByte = new byte[1024];
				int read = inputStream.read(reByte);
				String currentFrequency = "0";
				if (read != -1)
					currentFrequency = new String(reByte);
				process.destroy();
				inputStream.close();
				double d = Double.valueOf(currentFrequency)/1000;
				min_mhz = (int)d;
				cpuFreqBuilder = new ProcessBuilder(max_args);
				process = cpuFreqBuilder.start();
				inputStream = process.getInputStream();
				read = inputStream.read(reByte);
				currentFrequency = "0";
				if (read != -1)
					currentFrequency = new String(reByte);
				process.destroy();
				inputStream.close();
				d = Double.valueOf(currentFrequency)/1000;
				max_mhz = (int)d;
				result = "Max Freq: " + String.format("%d",max_mhz) + " MHz ,Min Freq:" + String.format("%d",min_mhz) + " MHz";
			}

		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Counts CPU directories under /sys/devices/system/cpu.
	 */
	private int countCpus() {
		int cpuCount = 0;
		File file = new File("/sys/devices/system/cpu");
		File[] filechildList =  file.listFiles();
		for(int i = filechildList.length; i>0; i--) {
			File newfile = filechildList[i-1];
			// The pattern needs digits after "cpu", so entries such as cpufreq or cpuidle are not
			// counted.
			if (newfile.getName().matches("cpu[0-9]+")) {
				cpuCount++;
			}
		}

		return cpuCount;
	}
	/**
	 * Returns each /proc/meminfo line containing MemTotal in any case, unchanged (including its
	 * units), or an empty string if none is found or reading fails.
	 */
	private String readTotalRam(){
		String result = "";
		String line;
		String path = "/proc/meminfo";
		String[] totalMemArgs = {"/system/bin/cat", path};
		try {
		     ProcessBuilder totalMemBuilder = new ProcessBuilder(totalMemArgs);
		     Process process = totalMemBuilder.start();
		     InputStream inputStream = process.getInputStream();
		     BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		     while ((line=bufferedReader.readLine())!=null) {
			     // Every matching line is appended with no separator.
			     if(line.toUpperCase(Locale.US).contains("MEMTOTAL")){
			    	 result+=line;
			     }
		     }
		     process.destroy();
		     inputStream.close();
		     } catch (IOException e) {
		    	 e.printStackTrace();
			      }
		return result;
	}
	/**
	 * Reports free and total space of external storage from StatFs block counts.
	 */
	private String readStorageInfo() {
		File path = Environment.getExternalStorageDirectory(); 
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableSpace = stat.getAvailableBlocks();
		long totalSpace = stat.getBlockCount();

		// Block count times block size, divided by 2^30, gives GiB; the double cast comes before
		// the multiplication.
		double availableSpaceInGigaBytes = ((double)availableSpace * blockSize)/(1024*1024*1024);
		double totalSpaceInGigaBytes = ((double)totalSpace * blockSize)/(1024*1024*1024);

		// "%.3g" keeps three significant digits, e.g. 12.3456 becomes "12.3".
		return "Available: " + String.format("%.3g", availableSpaceInGigaBytes)+" GB, Total: "+String.format("%.3g", totalSpaceInGigaBytes)+" GB";
	}
	public String getAbiInfo()
	{
		String abi_supported = "ABI: "+Build.CPU_ABI + ";ABI2 :" +Build.CPU_ABI2;
		// SUPPORTED_ABIS only exists from API 21, so older devices report just the two legacy ABI
		// fields.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			abi_supported = abi_supported.concat(";SUPPORTED_ABIS : " + Arrays.toString(Build.SUPPORTED_ABIS));
			
		}
		return abi_supported;
	}
	/**
	 * Runs the full pipeline and returns false only when the template cannot be loaded or the
	 * merged document cannot be saved. Failures in loading result files, in calibration or in the
	 * later updates are only logged.
	 */
	public boolean processResults() {
		List<String> testFilesList;
		String testFileName;
		Document document;

		try {
			// Without the template there is nothing to merge into, so the run stops here.
			if (!initResultsDocument()) {
				Log.e("MobileXPRT", "Error in fetching aes_results.xml file");
				return false;
			}
			testFilesList = new ArrayList<String>();
			try {
				// result_file_names.xml lists the test result files to merge; if it fails to load,
				// the list stays empty and the template is saved with its default scores.
				URL url = new URL (this.resultsBaseUrl+"result_file_names.xml");
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				InputSource isource = new InputSource(url.openStream());

				try {
					document = db.parse(isource);
				} finally {
					isource.getByteStream().close();
				}
				document.getDocumentElement().normalize();

				//  Fetch all the result file names.
				NodeList entries = document.getElementsByTagName("filename");
				for (int i = 0; i < entries.getLength(); ++i) {
					testFilesList.add(entries.item(i).getTextContent());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// Files load in list order, so when two files name the same test, the later one's
			// score wins.
			for (int i=0; i<testFilesList.size();i++) {
				testFileName = testFilesList.get(i);
				if (!loadTestFile(testFileName)) {
					Log.e("MobileXPRT","Reading failed from "+ testFileName);
				}
			}
		} 
		catch (Exception e){
			e.printStackTrace();
		}
		// Calibration may have partly rewritten scores before failing; the document is saved
		// either way.
		if (!applyCalibration()) {
			Log.e("MobileXPRT","Reading from Calibration.xml failed");
		}
		// This save must come before the three updates below, because each of them re-reads the
		// file written here.
		if (!saveResultsDocument()) {
			Log.e("MobileXPRT", "Finalizing failed");
			return false;
		}
		// Each update reparses and rewrites the same file, so they run one after another and a
		// failed one leaves the earlier edits in place.
		if (!updateVersionName()) {
			Log.e("MobileXPRT", "Updating App Version name failed");
		}
		if (!updateTestStates()) {
			Log.e("MobileXPRT", "Updating Test selected state failed");
		}
		if (!updateSystemInfo()) {
			Log.e("MobileXPRT", "Updating System Info failed");
		}
		return true;
	}
}
