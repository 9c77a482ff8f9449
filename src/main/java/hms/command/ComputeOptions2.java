package hms.command;

import hec.heclib.util.HecTime;

/**
 * data structure for the compute info from the xml file
 *
 */
class ComputeOptions2 {
	/**
	 * present is always true on any instance built by RunSpec from a ComputeOptions element.
	 */
	boolean fraCompute;
    int realization;
    int lifeCycle;
	int totalLifecycles;
	int event;
	int totalEvents;
	double eventSeed;
	String dssFileName;
	String outputFPart;
	String computeDirectory;
    HecTime runStartTime, runEndTime;
    String simulationName;
    boolean forceRecompute;
	boolean present;
    boolean modelFirstTime;
}
