package hms.model.basin.sediment;

/**
 * Holds mass per grade class plus a total. setAll stores the total it is given rather than summing
 * the classes.
 */
public class ValueArray {
	private GradeScale2 sizeClasses;
	private double totalMass;
	private double[] classMasses;

	/**
	 * method to create an instance of this class
	 *
	 * @param gradeScaleRef reference to gradation scale
	 */
	public ValueArray(final GradeScale2 gradeScaleRef) {
		sizeClasses = gradeScaleRef;
		// The array length is fixed here from the grain count of the scale.
		classMasses = new double[sizeClasses.getGrainCount()];
	}

	public ValueArray(final ValueArray valueArray) {
		// The grade scale is shared with the source; only the masses are copied.
		this.sizeClasses = valueArray.sizeClasses;
		this.classMasses = new double[sizeClasses.getGrainCount()];
		this.copyFrom(valueArray);
	}

	public void copyFrom(final ValueArray valueArray) {
		totalMass = valueArray.totalMass;
		// Copies the source length, so a source longer than this array throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(valueArray.classMasses, 0, this.classMasses, 0,
				valueArray.classMasses.length);
	}

	/**
	 * method to update mass array
	 *
	 * @param totalWeight sum of mass in all grade classes
	 * @param grainClassWeight mass in each grade class
	 */
	public void setAll(final double totalWeight, final double[] grainClassWeight) {
		totalMass = totalWeight;
		System.arraycopy(grainClassWeight, 0, classMasses, 0, grainClassWeight.length);
	}

	/**
	 * method to update mass array
	 *
	 * @param grainClassWeight mass in each grade class
	 */
	public void setMasses(final double[] grainClassWeight) {
		// Extra input values are ignored. Classes beyond the input keep their old masses but are
		// left out of totalMass.
		final int length = Math.min(grainClassWeight.length, classMasses.length);
		totalMass = 0.0;
		for(int i=0; i<length; ++i) {
			classMasses[i] = grainClassWeight[i];
			totalMass += classMasses[i];
		}
	}

	/**
	 * method to increment a class mass
	 *
	 * @param gradeClass grade class index
	 * @param aMass mass to be added to the grade class
	 */
	public void addMass(final int gradeClass, final double aMass) {
		assert(gradeClass >= 0 && gradeClass < classMasses.length);

		totalMass += aMass;
		classMasses[gradeClass] += aMass;
	}

	/**
	 * method to set a class mass
	 *
	 * @param gradeClass grade class index
	 * @param aMass mass to be set in the grade class
	 */
	public void setMass(final int gradeClass, final double aMass) {
		assert(gradeClass >= 0 && gradeClass < classMasses.length);
		// The total is adjusted by the difference: class 3 going from 2.0 to 5.0 adds 3.0.
		totalMass += aMass - classMasses[gradeClass];
		classMasses[gradeClass] = aMass;
	}

	/**
	 * getter method to return the total mass
	 *
	 * @return sum of mass in grade classes
	 */
	public double getTotalMass() {
		return totalMass;
	}

	/**
	 * getter method to return the class masses
	 *
	 * @return reference to mass in each grade item
	 */
	public double[] getClassMasses() {
		// The live array is returned, and writes through it bypass totalMass.
		return classMasses;
	}

	/**
	 * getter method to return a class mass
	 *
	 * @param gradeClass grade class index
	 *
	 * @return mass in the grade class
	 */
	public double getClassMass(final int gradeClass) {
		return classMasses[gradeClass];
	}

	/**
	 * getter method to return the number of grade classes
	 *
	 * @return number of grade classes
	 */
	public int getClassCount() {
		return sizeClasses.getGrainCount();
	}

	/**
	 * method to zero-out the mass array
	 */
	public void clear() {
		int numberOfClasses =
			sizeClasses.getGrainCount();
		for(int i=0; i<numberOfClasses; ++i)
		{
			classMasses[i] = 0.0;
		}
		totalMass = 0.0;
	}

	// The form the reservoir and router callers use.
	public void reset() {
		clear();
	}

	/**
	 * method to update contents of this array from another array instance
	 *
	 * @param alternate second instance
	 */
	public void addAll(final ValueArray alternate)
	{
		// The total is rebuilt from the summed classes rather than by adding the two totals.
		this.totalMass = 0.0;
		final int numberOfClasses =
			this.sizeClasses.getGrainCount();
		for(int i=0; i<numberOfClasses; ++i)
		{
			this.classMasses[i] += alternate.classMasses[i];
			this.totalMass += this.classMasses[i];
		}
	}

	/**
	 * method to for the diameters of each grade class in an
	 * ordered series.  This series is used to develop the mass-dominated
	 * cumulative percent curve
	 */
	private double[] getEdgeDiameters()
	{
		// N classes give N+1 edges: the first class minimum, then each class maximum. The classes
		// must be ascending and contiguous.
		final double[] bandEdges = new double[sizeClasses.getGrainCount()+1];
		bandEdges[0] = sizeClasses.getGrain(0).getMinimumSize().doubleValue();
		for(int i=1; i<bandEdges.length; ++i)
		{
			bandEdges[i] = sizeClasses.getGrain(i-1).getMaximumSize().doubleValue();
		}
		return bandEdges;
	}

	/**
	 * method for cumulative weight as a percent of the total. This series
	 * is used to develop the mass-dominated cumulative percent curve
	 */
	private double[] getCumulativePercents() {
		final int gradeCount = sizeClasses.getGrainCount();
		// The total is recomputed here as a side effect.
		totalMass = 0.0;
		for(int i=0; i<gradeCount; ++i) {
			totalMass += classMasses[i];
		}

		final double[] cumlPercentWeight = new double[sizeClasses.getGrainCount()+1];
		cumlPercentWeight[0] = 0.0;	//	Cumulative percentage at smallest grade value
		for(int i=1; i<cumlPercentWeight.length; ++i)
		{
			// A zero total gives 0/0 = NaN percentages.
			final double individualPercent =
				classMasses[i-1]/totalMass*100.0;
			cumlPercentWeight[i] = individualPercent +
					cumlPercentWeight[i-1];
		}
		return cumlPercentWeight;
	}

	/**
	 * method to compute the diameter at a given percent through
	 * the grade curve.  Note, this depends on the edge diameters
	 * which in turn, relies on the grade size instance.
	 */
	public double getDiameterAtPercent(final double percentile) {
		double diameterValue = 0.0;
		final double[] diameters = getEdgeDiameters();
		final double[] accrualMasses = getCumulativePercents();
		final int bandCount = diameters.length;

		// Percentiles outside the curve clamp to the first or last edge.
		if(percentile <= accrualMasses[0]) {
			diameterValue = diameters[0];
		}
		else if(percentile >= accrualMasses[bandCount-1]) {
			diameterValue = diameters[bandCount-1];
		}
		else {
			for(int i=1; i<bandCount; ++i) {
				// The strict lower bound sends an exact match to the band whose top edge it
				// equals.
				if(
					accrualMasses[i-1] < percentile &&
					accrualMasses[i] >= percentile
				)
				{
					//  Interpolate the value in the log domain
					final double logDiam1 = Math.log10(diameters[i-1]);
					final double logDiam2 = Math.log10(diameters[i]);
					// Example: edges 1 and 10 with cumulative 20 and 60 at percentile 40 give
					// 10^(1 - 20/40) ≈ 3.16.
					diameterValue =
						Math.pow(10.0, logDiam2 -
							(logDiam2 - logDiam1) *
							(accrualMasses[i]-percentile) /
							(accrualMasses[i]-accrualMasses[i-1])
						);
					break;
				}
			}
		}
		return diameterValue;
	}
}
