package hms;

import hec.heclib.util.HecDouble;

public class ParameterBounds {
	private ParameterValue primary;
	private ParameterValue secondary;
	/** Smallest change of the parameter between its bounds. */
	private double step;
	/** The name of the parameter the bounds are for; "" when not given. */
	private String name = "";

	/**
	 * Precision falls as magnitude grows: below 1 gets 4, below 10 gets 3, below 75 gets 2, and
	 * anything else gets 1. Example: 0.25 gets 4, and 50 gets 2.
	 */
	public ParameterBounds(ParameterValue pv) {
		// The bounds are the value's range: its limits, given in SI, in the value's unit system.
		primary = limit(pv, pv.getMinimum());
		//=====================================================================
		// set significant digits to show variable precision
		//=====================================================================
		if (primary.isLessThanValue(1.0)) {
			primary.setPrecision(4);
		} else if (primary.isLessThanValue(10.0)) {
			primary.setPrecision(3);
		} else if (primary.isLessThanValue(75.0)) {
			primary.setPrecision(2);
		} else {
			primary.setPrecision(1);
		}

		secondary = limit(pv, pv.getMaximum());
		//=====================================================================
		// set significant digits to show variable precision
		//=====================================================================
		if (secondary.isLessThanValue(1.0)) {
			secondary.setPrecision(4);
		} else if (secondary.isLessThanValue(10.0)) {
			secondary.setPrecision(3);
		} else if (secondary.isLessThanValue(75.0)) {
			secondary.setPrecision(2);
		} else {
			secondary.setPrecision(1);
		}
	}

	/** The limit d (in SI) of the value's range as a value of its kind in its unit system. */
	private static ParameterValue limit(ParameterValue pv, double d) {
		ParameterValue bound = new ParameterValue(pv);
		bound.setUnitSystem(2, false);
		bound.setFromHecDouble(new HecDouble(d));
		bound.setUnitSystem(pv.unitSystem(), pv.requiresConversion() && pv.getDimensionType() != UnitDimension.OTHER_DIMENSION);
		return bound;
	}

	/** Bounds that carry only the parameter's name: both values start unset. */
	public ParameterBounds(String name) {
		this.name = (name == null) ? "" : name;
		primary = new ParameterValue();
		secondary = new ParameterValue();
	}

	public String getName() {
		return name;
	}

	/**
	 * Builds new ParameterValue objects, so the copy and pb do not share bound instances.
	 */
	public ParameterBounds(ParameterBounds pb) {
		this.primary = new ParameterValue(pb.getPrimary());
		this.secondary = new ParameterValue(pb.getSecondary());
		this.step = pb.step;
		this.name = pb.name;
	}

	public ParameterValue getPrimary() {
		return primary;
	}

	public ParameterValue getSecondary() {
		return secondary;
	}

	public void setPrimaryFormat(ParameterValue pv) {
		primary.copyFrom(pv);
	}

	public void setPrimaryValue(double dValue, int precision) {
		primary.setValueWithPrecision(dValue, precision);
	}

	public void setPrimaryHecDouble(HecDouble hd) {
		primary.setFromHecDouble(hd);
	}

	public int setPrimaryFromString(String sVal) {
		return primary.parseValue(sVal, 2);
	}

	public void setSecondaryFormat(ParameterValue pv) {
		secondary.copyFrom(pv);
	}

	public void setSecondaryValue(double dValue, int precision) {
		secondary.setValueWithPrecision(dValue, precision);
	}

	public void setSecondaryHecDouble(HecDouble hd) {
		secondary.setFromHecDouble(hd);
	}

	public int setSecondaryFromString(String sVal) {
		return secondary.parseValue(sVal, 2);
	}

	//_________________________________________________________________________
	// The primary value is the lower bound and the secondary the upper bound; the forms
	// below are the names callers use.

	public ParameterValue getMin() { return primary; }
	public ParameterValue getMax() { return secondary; }

	public void setMin(HecDouble hd) { setPrimaryHecDouble(hd); }
	public void setMax(HecDouble hd) { setSecondaryHecDouble(hd); }
	public void setMinimum(HecDouble hd) { setPrimaryHecDouble(hd); }
	public void setMaximum(HecDouble hd) { setSecondaryHecDouble(hd); }
	public void setLowerBound(HecDouble hd) { setPrimaryHecDouble(hd); }
	public void setUpperBound(HecDouble hd) { setSecondaryHecDouble(hd); }
	public void setMin(ParameterValue pv) { primary.assign(pv); }
	public void setMax(ParameterValue pv) { secondary.assign(pv); }
	public int setMin(String s) { return setPrimaryFromString(s); }
	public int setMax(String s) { return setSecondaryFromString(s); }
	public void setMin(double d, int precision) { setPrimaryValue(d, precision); }
	public void setMax(double d, int precision) { setSecondaryValue(d, precision); }
	public void setMinimum(double d, int precision) { setPrimaryValue(d, precision); }

	/** Sets the step and shows both bounds with the step's decimals. */
	public void setStep(double step, int precision) {
		this.step = step;
		primary.setPrecision(precision);
		secondary.setPrecision(precision);
	}

	public void setIncrement(double step, int precision) { setStep(step, precision); }
	public void setTolerance(double step, int precision) { setStep(step, precision); }

	public double getStep() {
		return step;
	}
}
