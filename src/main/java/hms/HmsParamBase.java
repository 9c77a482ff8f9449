/*
 * Holds one number as an HecDouble, tagged with a dimension type and a unit-system code, and
 * converts it between English and SI. valueInSystem builds a converted result without changing the
 * object, and getSiValue, getEnglishValue and convertUnits build on it. setValueWithUnits and
 * setValueFromString take input stated in a given system and store it converted. Linear dimensions
 * get their factor from getConversionFactor, which subclasses may override. Temperature is
 * converted in place with the Fahrenheit/Celsius formulas. The static defaultUnitSystem is shared
 * by all instances and only seeds the system of newly built objects.
 */
package hms;

import com.fasterxml.jackson.annotation.JsonGetter;

import hec.heclib.util.HecDouble;

public class HmsParamBase {

	//****************************************************************************
	//
	// This is a base class for parameters that have units or that have
	// dimensions.  Because some items confound the meaning of units and
	// dimensions, DimensionType is added in addition to the traditional Units
	// type. SI and English are abstracted.
	//
	// This class handles English <-> SI conversions
	// Units are extracted or set according to whether SI or English system is
	// active.
	//
	// Unit system codes: 0 undefined, 1 English, 2 SI.
	// 
	//****************************************************************************

	protected HecDouble value;
	protected UnitDimension dimensionType;
	protected int unitSystem;
    /**
     * Changed only by setModified, copyFrom and the copy constructor; setting or converting the
     * value leaves it alone.
     */
    private boolean modified;

	/**
	 * Read only by the two non-copy constructors, so changing it affects objects built afterward,
	 * never existing ones.
	 */
	protected static int defaultUnitSystem = 0; 
	/**
	 * English to SI conversion factors by dimension type
	 *
	 */
	private static final UnitFactor [] CONVERSION_TABLE = { 
		new UnitFactor(UnitDimension.UNDEFINED_DIMENSION, 0.0),
		new UnitFactor(UnitDimension.NON_DIMENSIONAL, 1.0),
		new UnitFactor(UnitDimension.LENGTH_SHORT, 25.4),
		new UnitFactor(UnitDimension.LENGTH_MEDIUM, 0.3048),
		new UnitFactor(UnitDimension.LENGTH_LONG, 1.609344),
		new UnitFactor(UnitDimension.AREA_SMALL, 0.09290304),
		new UnitFactor(UnitDimension.AREA_MEDIUM, 4.04685642),
		new UnitFactor(UnitDimension.AREA_LARGE, 2.589988),
		new UnitFactor(UnitDimension.VOLUME_SMALL, 0.028316847),
		new UnitFactor(UnitDimension.VOLUME_LARGE, 1.2335),
		new UnitFactor(UnitDimension.VOLUME_PER_AREA, 0.010933196)
	};

	public HmsParamBase() {
		dimensionType = UnitDimension.UNDEFINED_DIMENSION;
		unitSystem = defaultUnitSystem;
		value = new HecDouble();
	}

	public HmsParamBase(UnitDimension ut) {
		dimensionType = ut;
		unitSystem = defaultUnitSystem;
		value = new HecDouble();
	}

	/**
	 * The fields are set here and then set again by copyFrom. The fresh HecDouble is needed
	 * because copyFrom writes into value rather than replacing it.
	 */
	public HmsParamBase(HmsParamBase other) {
		this.dimensionType = other.getDimensionType();
		unitSystem = other.getUnitSystem();
		value = new HecDouble();
        this.modified = other.isModified();
		copyFrom(other);

	}

	//__________________________________________________________________________

	@Override
	public boolean equals(Object other) {
		// A null argument throws at temp.unitSystem and yields false. A non-HmsParamBase argument
		// falls back to Object.equals, which is identity.
		try {
			HmsParamBase temp = (HmsParamBase) other;
			if (this.unitSystem != temp.unitSystem) return false;
			if (!this.dimensionType.equals(temp.dimensionType)) return false;
			if (!this.value.equals(temp.value)) return false;
		} catch (NullPointerException e) {
			return false;
		} catch (ClassCastException e) {
			return super.equals(other);
		}
		return true;
	}

	//__________________________________________________________________________

	@Override
	public String toString() {
		String units;
		// Any code other than 1 is labelled SI, including 0 (undefined).
		if (unitSystem == 1) {
			units = "English Units";
		} else {
			units = "SI Units";
		}
		return value.toString() + ", " + units + ", " + dimensionType.toString();
	}

	//__________________________________________________________________________

	public boolean isDefined() {
		return value.isDefined();
	}

	//_________________________________________________________________________

    public boolean isModified() {
        return modified;
    }

    //_________________________________________________________________________

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    //_________________________________________________________________________

	public UnitDimension getDimensionType() {
		return dimensionType;
	}

	//_________________________________________________________________________

	// Serialized to json under the key "value".
	@JsonGetter("value")
	public HecDouble getValue() {
		return value;
	}

	/**
	 * When no conversion is needed this returns the stored HecDouble itself, so changing the
	 * result changes this object.
	 */
	public HecDouble getSiValue() {
		if (unitSystem == 1) {
			return valueInSystem(2);
		}
		return value;
	}

	//_________________________________________________________________________
	public HecDouble getEnglishValue() {
		if (unitSystem == 2) {
			return valueInSystem(1);
		}
		return value;
	}

	//_________________________________________________________________________
	public int setValue(HecDouble hd) {
		// Passes back HecDouble.set's status code unchanged; unitSystem and modified are
		// untouched.
		return value.set(hd);
	}

	//_________________________________________________________________________
	protected void setDimensionType(UnitDimension ut) {
		dimensionType = ut;
	}

	//_________________________________________________________________________
	public void copyFrom(HmsParamBase other) {
		value.set(other.value);
		this.dimensionType = other.getDimensionType();
		this.unitSystem = other.getUnitSystem();
        this.modified = other.isModified();
	}

	//_________________________________________________________________________
	public void setValueWithUnits(double d, int units) {
		value.set(d);
		// The number is taken to be in units and then converted into the other system. For
		// example, 212 passed with units 1 on a TEMPERATURE object in SI ends as 100 with
		// unitSystem 2. Units 0 or any unknown code stores d with no conversion and keeps the
		// current system.
		if (units != unitSystem) {
			if (units == 1) {
				unitSystem = units;
				convertUnits(2);
			} else if (units == 2) {
				unitSystem = units;
				convertUnits(1);
			}
		}
	}


	//_________________________________________________________________________
	public void setValueFromString(String s, int units) {
		HecDouble hd = new HecDouble();

		// 0 means the string was parsed
		if (hd.set(s) == 0) {
			double d = hd.value();
			int precision = hd.precision();

			// Only the stored number changes, never unitSystem. The input is converted
			// English-to-SI when units is 1 and SI-to-English otherwise, including when units is
			// 0.
			if (units != unitSystem) {
				if (dimensionType.equals(UnitDimension.TEMPERATURE)) {
					if (units == 1) {
						d = ((d - 32.0) * 5.0) / 9.0;
					} else {
						d = ((d * 9.0) / 5.0) + 32.0;
					}
				} else {
					// Throws IllegalArgumentException for OTHER_DIMENSION or a dimension not
					// listed in getConversionFactor, leaving value unchanged.
					double conversionFactor = getConversionFactor();
					if (conversionFactor != 0.0) {
						if (units == 1) {
							d *= conversionFactor;

							// Precision is shifted by the factor's magnitude and a negative
							// precision is left alone. For example, precision 2 with factor 0.03
							// matches the 0.5 and 0.05 tests and becomes 4. The reverse branch
							// subtracts the same steps, floored at 0.
							if (precision >= 0) {
								if (conversionFactor >= 10.0)
									precision--;
								if (conversionFactor >= 100.0)
									precision--;
								if (conversionFactor <= 0.5)
									precision++;
								if (conversionFactor <= 0.05)
									precision++;
								if (conversionFactor <= 0.005)
									precision++;

								if (precision < 0)
									precision = 0;
							}

						} else {
							d /= conversionFactor;

							if (precision >= 0) {
								if (conversionFactor >= 10.0)
									precision++;
								if (conversionFactor >= 100.0)
									precision++;
								if (conversionFactor <= 0.5)
									precision--;
								if (conversionFactor <= 0.05)
									precision--;
								if (conversionFactor <= 0.005)
									precision--;

								if (precision < 0)
									precision = 0;
							}
						}
					} else {
						// With a zero factor d is not scaled but replaced by this constant.
						d = -3.4028234663852886E38;
					}
				}
			}
			value.set(d, precision);
		}
	}

	//_________________________________________________________________________
	public void convertUnits(int system) {
		// System 0 is ignored. An undefined value is only relabelled, so a later set is read in
		// the new system.
		if ((system != 0)
				&& (this.unitSystem != system)) {
			if (value.isDefined()) {
				value.set(valueInSystem(system));
			}
			unitSystem = system;
		}
	}

	//_________________________________________________________________________
	public int getUnitSystem() {
		return unitSystem;
	}

	//_________________________________________________________________________
	public HecDouble valueInSystem(int system) {
		// if there is no unit type or if the unit system matches, no conversion occurs
		if ((unitSystem == system) || !value.isDefined() || (unitSystem == 0)
				|| dimensionType.equals(UnitDimension.NON_DIMENSIONAL)) {
			// The stored HecDouble itself is returned here, not a new one.
			return value;
		} else if (dimensionType.equals(UnitDimension.OTHER_DIMENSION)) {
			ErrorProcessor.notifyError("Programmer error: HmsParamBase cannot convert" +
					" OTHER_DIMENSION. Conversion should be done in method calling" +
					" HmsParamBase.convert()",
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			// After the error notice a new, undefined HecDouble is returned.
			return new HecDouble();
		}

		HecDouble hd = new HecDouble();
		double d = value.value();
		int precision = value.precision();

		// For example, 212 converted to system 2 gives (212 - 32) * 5 / 9 = 100. A target system
		// other than 1 or 2 leaves d unchanged.
		if (dimensionType.equals(UnitDimension.TEMPERATURE)) {
			if (system == 2) {
				d = ((d - 32.0) * 5.0) / 9.0;
			} else if (system == 1) {
				d = ((d * 9.0) / 5.0) + 32.0;
			}
		} else {
			double conversionFactor = getConversionFactor();

			// Both directions add one digit of precision. For example, precision 2 becomes 3
			// whichever way the value goes.
			if (conversionFactor == 0.0) {
                d = -3.4028234663852886E38;
            } else if (system == 2) {
                d *= conversionFactor;
                precision++;
            } else if (system == 1) {
                d /= conversionFactor;
                precision++;
            }
        }
		hd.set(d, precision);
		return hd;
	}


	//_________________________________________________________________________
	protected double getConversionFactor() {
		// Every listed type reads its factor from the enum constant. TEMPERATURE, OTHER_DIMENSION
		// and unlisted types such as UNDEFINED_DIMENSION report the error and then throw.
		switch (getDimensionType()) {
			case NON_DIMENSIONAL:
			case LENGTH_SHORT:
			case LENGTH_MEDIUM:
			case LENGTH_LONG:
			case AREA_SMALL:
			case AREA_MEDIUM:
			case AREA_LARGE:
			case TEMPERATURE_RANGE:
			case VOLUME_SMALL:
			case VOLUME_LARGE:
			case VOLUME_PER_AREA:
				return getDimensionType().getEnglishToSiFactor();
			case TEMPERATURE:
			case OTHER_DIMENSION:
                //These cases should be overridden in derived class. throw exception
                ErrorProcessor.notifyError("Programmer Error: DimensionType: "
                        + dimensionType + " uses complex conversion that should "
                + "be done in  the method that is calling HmsParamBase." +
                        "getConversionFactor().",ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException("dimension type = " + dimensionType);
			default:
                //Some dimension type we haven't defined. throw exception
				ErrorProcessor.notifyError("Programmer Error: DimensionType: "
						+ dimensionType + " is not defined in HmsParamBase." +
						"getConversionFactor().",ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException("dimension type = " + dimensionType);
		}
	}

	//_________________________________________________________________________
	// if this is greater than b.
	public boolean isGreaterThan(HmsParamBase b) {
		return value.greaterThan(b.value);
	}

	//_________________________________________________________________________
	// if this is greater than b.
	public boolean isGreaterThanTolerance(HmsParamBase b, int tolerance) {
		// smallenough = 0.1 * 10^(-tolerance)
		double smallenough = Math.pow(10, -tolerance) * 0.1;
		// For example, tolerance 2 gives smallenough = 0.001. As in the other comparisons, raw
		// stored numbers are compared with no unit conversion.
		return value.greaterThan(b.value.value(), smallenough);
	}

	//_________________________________________________________________________
	// if this is less than b.
	public boolean isLessThan(HmsParamBase b) {
		return value.lessThan(b.value);
	}

	//_________________________________________________________________________
	// if this is less than b.
	public boolean isLessThanTolerance(HmsParamBase b, int tolerance) {
		// smallenough = 0.1 * 10^(-tolerance)
		double smallenough = Math.pow(10, -tolerance) * 0.1;
		return value.lessThan(b.value.value(), smallenough);
	}

	//_________________________________________________________________________
	// if this is greater than or equal to b.
	public boolean isGreaterOrEqual(HmsParamBase b) {
		// Compares plain doubles with Double.compare, so HecDouble's defined state and precision
		// play no part.
		return (Double.compare(value.value(), b.getValue().value()) >= 0);
	}

	//_________________________________________________________________________
	// if this is equal to b.
	public boolean isEqualTo(HmsParamBase b) {
		return value.equals(b.value);
	}

	//_________________________________________________________________________
	// if this is greater than b.
	public boolean isGreaterThanValue(double b) {
		// b is wrapped in a new HecDouble so the comparison uses HecDouble's own rules.
		HecDouble hd = new HecDouble(b);
		return value.greaterThan(hd);
	}

	//_________________________________________________________________________
	// if this is less than b.
	public boolean isLessThanValue(double b) {
		HecDouble hd = new HecDouble(b);
		return value.lessThan(hd);
	}

	//_________________________________________________________________________
	// if this is equal to b.
	public boolean isEqualToValue(double b) {
		HecDouble hd = new HecDouble(b);
		return value.equals(hd);
	}

}
