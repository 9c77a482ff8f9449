/*
 * Abstract holder for a grade scale's grain size classes; subclasses name the scale through
 * getGradingScale, which writeGradeScale prints.
 */
package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public abstract class GradeScale {
	private GrainSize[] grains;
	
	/**
	 * Leaves grains null, so setGrains must run before getGrain or getGrainCount.
	 */
	protected GradeScale() {
		this.grains = null;
	}
	
	public GradeScale(final GrainSize[] grains) {
		setGrains(grains);
	}
	
	/**
	 * The new scale gets its own array holding the same GrainSize objects.
	 */
	public GradeScale(final GradeScale scale) {
		setGrains(scale.getGrains());
	}
	
	public void resetGrains() {
		// The guard covers a scale built without grains.
		if (grains != null) {
			for (int g = 0; g < grains.length; g++) {
				grains[g].detachListeners();
			}
		}
	}
	
	public abstract GradeScaleType getGradingScale();
	
	public int check(final MessageLog messageLog) {
		return 0;
	}
	
	protected void setGrains(final GrainSize[] grains) {
		int length = grains.length;
		
		this.grains = new GrainSize[length];
		// A shallow copy, so later changes to the caller's array do not reach this scale.
		System.arraycopy(grains, 0, this.grains, 0, length);
	}

	public GrainSize[] getGrains() {
		return grains;
	}
	
	public GrainSize getGrain(int i) {
		return grains[i];
	}
	
	public int getGrainCount() {
		return grains.length;
	}
	
	public synchronized void writeGradeScale(PrintWriter printWriter) {
		printWriter.println("     Sediment Grade Scale: " + getGradingScale());
	}
	
	public void readProperties(List<ParsedLine> items) {
		
	}
}
