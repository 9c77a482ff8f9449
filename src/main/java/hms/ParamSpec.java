/*
 * Describes one parameter: its type, allowed minimum and maximum, display decimals, dimension,
 * name and label. Specifications compare by identity, not by their fields.
 */
package hms;

public class ParamSpec {
	private ParamType paramType;
	private double minimum;
	private double maximum;
	private int decimals;
	private int index;
	private UnitDimension dimensionType;
	private String name;
	private String label;

	/**
	 * A negative dec is stored as 0, so getDecimals never returns a negative count. The index
	 * starts at -1.
	 */
	ParamSpec(ParamType p, double min, double max, int dec,	UnitDimension u, String n, String s) {
		paramType = p;
		minimum = min;
		maximum = max;
		if (dec < 0) {
			decimals = 0;
		} else {
			decimals = dec;
		}
		index = -1;
		dimensionType = u;
		name = new String(n);
		label = new String(s);
	}

	public ParamType getParamType() {
		return paramType;
	}

	public UnitDimension getDimensionType() {
		return dimensionType;
	}

	public double getMinimum() {
		return minimum;
	}

	public double getMaximum() {
		return maximum;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public int getDecimals() {
		return decimals;
	}

	/** True when other is this same specification. */
	public boolean matches(ParamSpec other) {
		// Identity test, so two specs with equal fields still do not match.
		return this == other;
	}

	public boolean isKey(ParamSpec other) {
		return matches(other);
	}

	/** The label, as tables and records show the parameter. */
	@Override
	public String toString() {
		return label;
	}
}
