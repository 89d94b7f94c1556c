/*
 * Plain record of one usecase, with public fields and no behaviour; parameters holds the usecase's
 * parameters and numberParameters gives their count. startDelay, duration and endDelay are whole
 * seconds, and a run's order follows the config.
 */
package com.briverix.core;

/**
 * One usecase of the config file, as UsecaseXmlParser reads it. selected is the user's choice on
 * the test screens; the run and the results follow it.
 */
public class Benchmark {
	/** The Usecase type attribute: "performance" or "ux". */
	public String category;
	/** The English workload name, which MobileXPRT.localizeName translates. */
	public String displayName;
	/** Name of the drawable shown beside the workload. */
	public String iconName;
	public String shortDescription;
	/** Seconds to wait before launching the workload. */
	public int startDelay;
	/** Seconds the workload may take before the fallback alarm moves on. */
	public int duration;
	/** Seconds allowed after the workload ends. */
	public int endDelay;
	public boolean enabled;
	public boolean selected;
	public double scalingFactor;
	public String className;
	/** 1 launches an activity, 2 an instrumentation. */
	public int launchType;
	public String packageName;
	public int numberParameters;
	public UsecaseParameter[] parameters;
}
