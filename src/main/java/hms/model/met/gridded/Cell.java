/*
 * Keeps per-key arrays and a total for one entry of a StormSpec, and orders entries by ascending
 * key so a collection of cells can be sorted. Intensities and cumulatives are sized in the
 * constructor; values and weights stay null until assigned.
 */
package hms.model.met.gridded;

/**
 * Cell ordered by its key.
 */
class Cell implements Comparable {
	private double key;
	private double[] values;
	private double[] intensities;
	private double[] cumulatives;
	private double[] weights;
	private double total;
	final StormSpec owner;
	
	Cell(StormSpec owner, double key) {
		this.owner = owner;
		this.key = key;
		// Both arrays hold 12 entries, so setIntensity and setCumulative accept indexes 0 to 11
		// and throw ArrayIndexOutOfBoundsException otherwise; setIntensities replaces the array
		// with a copy of any length.
		this.cumulatives = new double[12];
		this.intensities = new double[12];
	}
	
	final double[] getValues() {
		return values;
	}

	private void setValues(double[] values) {
		this.values = new double[values.length];
		System.arraycopy(values, 0, this.values, 0, values.length);
	}

	final double[] getIntensities() {
		return this.intensities;
	}

	private void setIntensities(double[] values) {
		this.intensities = new double[values.length];
		System.arraycopy(values, 0, this.intensities, 0, values.length);
	}

	private double getIntensity(int index) {
		return this.intensities[index];
	}

	final void setIntensity(int index, double value) {
		this.intensities[index] = value;
	}

	private double getWeight(int index) {
		return weights[index];
	}

	private void setWeights(double[] weights) {
		this.weights = weights;
	}

	final double getKey() {
		return this.key;
	}

	final double getTotal() {
		return this.total;
	}

	private void setTotal(double total) {
		this.total = total;
	}

	private double getCumulative(int ix) {
		return this.cumulatives[ix];
	}

	final void setCumulative(int ix, double value) {
		this.cumulatives[ix] = value;
	}

	/**
	 * Returns -1, 0 or 1. A NaN key compares equal to every other key, because both comparisons
	 * are false.
	 */
	public int compareKey(Cell o) {
		int result = 0;
		if (getKey() < o.getKey()) {
			result = -1;
		} else if (getKey() > o.getKey()) {
			result = 1;
		}
		return result;
	}

	@Override
	public int compareTo(Object obj) {
		// Passing anything that is not a Cell throws ClassCastException from this cast.
		return compareKey((Cell) obj);
	}
}
