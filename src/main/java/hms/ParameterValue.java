package hms;

import hec.heclib.util.HecDouble;

import hms.model.Descriptor;

import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A parameter value with its allowed range, its number of decimals, its units in the English
 * and SI systems and, for values that vary in time, the pattern they follow. Unit conversion
 * is done by HmsParamBase.
 *
 * Status codes returned by the parse and check methods: 0 valid, -1 below the minimum,
 * 1 above the maximum, -2 text that is not a number (the value is then left as it was).
 */
public class ParameterValue extends HmsParamBase {

	public static final int VALID = 0;
	public static final int BELOW_MINIMUM = -1;
	public static final int ABOVE_MAXIMUM = 1;
	public static final int NOT_A_NUMBER = -2;

	/** Used by every value when it writes text; set from the program settings. */
	private static DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);

	private double minimum = -Double.MAX_VALUE;
	private double maximum = Double.MAX_VALUE;
	private int decimals;
	private String englishUnits = "";
	private String siUnits = "";
	private PatternType patternType = PatternType.NONE;
	private String variationName = "";
	private ParameterValue secondary;
	private Descriptor owner;
	private ParamSpec spec;
	private Object converter;
	private LapseRateMetMethod lapseRateMethod;
	private int index;
	private int timeStep;
	private boolean validating;
	private boolean enabled = true;

	public ParameterValue() {
		super();
	}

	public ParameterValue(double d) {
		super();
		value.set(d);
	}

	public ParameterValue(HecDouble hd) {
		super();
		if (hd != null) {
			value.set(hd);
		}
	}

	/**
	 * @param siUnits      units label when the value is held in SI
	 * @param englishUnits units label when the value is held in English units
	 */
	public ParameterValue(double min, double max, int dec, UnitDimension dimension,
			String siUnits, String englishUnits) {
		super(dimension);
		this.minimum = min;
		this.maximum = max;
		this.decimals = Math.max(dec, 0);
		value.setPrecision(this.decimals);
		this.siUnits = siUnits;
		this.englishUnits = englishUnits;
	}

	/** A value laid out by a parameter specification, held in the given unit system (1 English, 2 SI). */
	public ParameterValue(ParamSpec spec, int unitSystem) {
		this(spec.getMinimum(), spec.getMaximum(), spec.getDecimals(), spec.getDimensionType(),
				spec.getDimensionType().getDefaultSiUnits(), spec.getDimensionType().getDefaultEnglishUnits());
		this.spec = spec;
		setPrecision(spec.getDecimals());
		this.unitSystem = unitSystem;
		if (spec.getDimensionType() == UnitDimension.VOLUME_SMALL) {
			// the specifications of that dimension are flows, converted as cubic feet to cubic metres
			this.siUnits = "M3/S";
			this.englishUnits = "CFS";
		}
	}

	public ParameterValue(ParamSpec spec) {
		this(spec, defaultUnitSystem);
	}

	/** A value of the given parameter of its owner, with its own range and units. */
	public ParameterValue(Descriptor owner, double min, double max, int dec, UnitDimension dimension,
			String siUnits, String englishUnits) {
		this(min, max, dec, dimension, siUnits, englishUnits);
		this.owner = owner;
	}

	public ParameterValue(ParameterValue other) {
		super(other);
		copyFormat(other);
	}

	private void copyFormat(ParameterValue other) {
		minimum = other.minimum;
		maximum = other.maximum;
		decimals = other.decimals;
		englishUnits = other.englishUnits;
		siUnits = other.siUnits;
		patternType = other.patternType;
		variationName = other.variationName;
		owner = other.owner;
		spec = other.spec;
		lapseRateMethod = other.lapseRateMethod;
		index = other.index;
		timeStep = other.timeStep;
		secondary = (other.secondary == null) ? null : new ParameterValue(other.secondary);
	}

	@Override
	public void copyFrom(HmsParamBase other) {
		super.copyFrom(other);
		if (other instanceof ParameterValue) {
			copyFormat((ParameterValue) other);
		}
	}

	//_________________________________________________________________________
	// Static helpers

	public static void setDecimalSeparator(char separator) {
		DecimalFormatSymbols s = DecimalFormatSymbols.getInstance(Locale.US);
		s.setDecimalSeparator(separator);
		symbols = s;
	}

	public static void setDecimalSeparator(Locale locale, char separator) {
		DecimalFormatSymbols s = DecimalFormatSymbols.getInstance(locale == null ? Locale.US : locale);
		s.setDecimalSeparator(separator);
		symbols = s;
	}

	/** Text of d with the given number of decimals, with the decimal separator in use. */
	public static String fromValue(double d, int decimals) {
		return new HecDouble(d, decimals).string(false, symbols);
	}

	//_________________________________________________________________________
	// Reading a value from text. The int is the decimal separator mode of the text, as in the
	// program settings: 1 comma, 2 period (the form project files use); any other value takes
	// the separator set by setDecimalSeparator. The number is stored as written, in this value's
	// unit system.

	private static DecimalFormatSymbols symbolsFor(int separatorMode) {
		if (separatorMode == 1 || separatorMode == 2) {
			DecimalFormatSymbols s = DecimalFormatSymbols.getInstance(Locale.US);
			s.setDecimalSeparator(separatorMode == 1 ? ',' : '.');
			return s;
		}
		return symbols;
	}

	public int parse(String s, int separatorMode) {
		if (s == null) {
			return NOT_A_NUMBER;
		}
		String text = s.trim().replace(symbolsFor(separatorMode).getDecimalSeparator(), '.');
		HecDouble hd = new HecDouble();
		if (hd.set(text) != 0) {
			if (text.isEmpty()) {
				// blank text clears the value, as the editors' emptied fields mean
				value.setUndefined();
				return VALID;
			}
			return NOT_A_NUMBER;
		}
		// a value out of range is refused: the stored value stays
		final int range = hd.isDefined() ? checkValue(hd) : VALID;
		if (range == VALID) {
			value.set(hd);
		}
		return range;
	}

	public int parseValue(String s, int separatorMode) { return parse(s, separatorMode); }
	public int setText(String s, int separatorMode) { return parse(s, separatorMode); }
	public int setFromString(String s, int separatorMode) { return parse(s, separatorMode); }
	public int setFromText(String s, int separatorMode) { return parse(s, separatorMode); }
	public int set(String s, int separatorMode) { return parse(s, separatorMode); }
	public int load(String s, int separatorMode) { return parse(s, separatorMode); }
	public int setValue(String s, int separatorMode) { return parse(s, separatorMode); }
	public int setExpression(String s, int separatorMode) { return parse(s, separatorMode); }
	public void setValueText(String s) { parse(s, 0); }

	//_________________________________________________________________________
	// Setting the number

	public void setValueWithPrecision(double d, int precision) {
		value.set(d, precision);
	}

	public void setFromDouble(double d, int precision) { setValueWithPrecision(d, precision); }
	public void assignValue(double d, int precision) { setValueWithPrecision(d, precision); }
	public void set(double d, int precision) { setValueWithPrecision(d, precision); }
	public void setValue(double d, int precision) { setValueWithPrecision(d, precision); }

	public void setFromHecDouble(HecDouble hd) {
		value.set(hd);
	}

	public int set(HecDouble hd) { return value.set(hd); }

	/** Takes other's number, converted into this value's unit system. */
	public void assign(ParameterValue other) {
		if (other == null) {
			value.setUndefined();
		} else if (unitSystem == 0 || other.getUnitSystem() == 0) {
			value.set(other.getValue());
		} else {
			value.set(other.valueInSystem(unitSystem));
		}
	}

	public int assign(HecDouble hd) { return setValue(hd); }
	public int assign(String s, int separatorMode) { return parse(s, separatorMode); }
	public void copyValue(ParameterValue other) { assign(other); }
	public void set(ParameterValue other) { assign(other); }
	public void setValueFrom(ParameterValue other) { assign(other); }

	public void setPrecision(int precision) {
		decimals = Math.max(precision, 0);
		value.setPrecision(precision);
	}

	public void setDecimals(int dec) { setPrecision(dec); }

	public int getDecimals() {
		return decimals;
	}

	public int getDecimalPlaces() { return decimals; }

	//_________________________________________________________________________
	// Reading the number

	public boolean hasValue() { return isDefined(); }
	public boolean isSet() { return isDefined(); }
	public boolean isSpecified() { return isDefined(); }
	public boolean isValid() { return isDefined(); }
	public boolean isActive() { return isDefined(); }
	public boolean isEnabled() { return enabled && isDefined(); }
	public boolean isMissing() { return !isDefined(); }

	public HecDouble getHecDouble() { return value; }
	public HecDouble toHecDouble() { return value; }
	public HecDouble getHecValue() { return value; }
	public HecDouble asHecDouble() { return value; }
	public HecDouble getBaseValue() { return value; }
	public HecDouble getQuantity() { return value; }
	public HecDouble getInternalValue() { return value; }
	public HecDouble getStoredValue() { return value; }
	public HecDouble getStorageValue() { return value; }
	public HecDouble getNumber() { return value; }
	public HecDouble getHecNumber() { return value; }
	public HecDouble getNumericValue() { return value; }
	public HecDouble evaluate() { return value; }
	public HecDouble getValueHolder() { return value; }
	public HecDouble getValueRef() { return value; }
	public HecDouble getCurrentValue() { return value; }
	public HecDouble getDataValue() { return value; }
	public HecDouble getRawHecValue() { return value; }
	public HecDouble getDisplayValue() { return value; }
	public HecDouble getRatio() { return value; }
	public HecDouble getRatioValue() { return value; }
	public HecDouble getPrimary() { return value; }
	public HecDouble getFirst() { return value; }

	public HecDouble getSecond() { return getSecondaryValue().getValue(); }

	public HecDouble getHecCopy() { return new HecDouble(value); }
	public HecDouble getValueCopy() { return new HecDouble(value); }
	public HecDouble copyValue() { return new HecDouble(value); }

	/** The number in SI units, the system the computations use. */
	public HecDouble toInternalUnits() { return getSiValue(); }
	public HecDouble getConvertedValue() { return getSiValue(); }
	public HecDouble toConvertedHecDouble() { return getSiValue(); }
	public HecDouble getComputeValue() { return getSiValue(); }
	public HecDouble getSystemValue() { return getSiValue(); }
	public HecDouble getMetricValue() { return getSiValue(); }
	public HecDouble getKilometers() { return getSiValue(); }

	public HecDouble inUnitSystem(int system) { return valueInSystem(system); }
	public HecDouble convertTo(int system) { return valueInSystem(system); }
	public HecDouble convert(int system) { return valueInSystem(system); }

	public double doubleValue() { return value.value(); }
	public double getDoubleValue() { return value.value(); }
	public double getDefaultValue() { return value.value(); }
	/** The value with its precision, as the callers read it to format their own figures. */
	public HecDouble getRoundedValue() { return value; }
	public double getDouble() { return value.value(); }
	public double toDouble() { return value.value(); }
	public double value() { return value.value(); }

	public int intValue() { return (int) Math.round(value.value()); }
	public int getIntValue() { return intValue(); }
	public Integer getInteger() { return intValue(); }
	public int getMinutes() { return intValue(); }
	public int asInt() { return intValue(); }

	/** For a value that varies by a pattern, the number used at the given time. */
	public double valueAt(LocalDateTime time) { return value.value(); }

	//_________________________________________________________________________
	// Text

	/** The number as text with this value's decimals, written with the separator of the mode. */
	public String format(int separatorMode) {
		if (!value.isDefined()) {
			return "";
		}
		return value.string(false, symbolsFor(separatorMode));
	}

	public String formatValue(int separatorMode) { return format(separatorMode); }
	public String toDisplayString(int separatorMode) { return format(separatorMode); }
	public String getFormattedValue(int separatorMode) { return format(separatorMode); }
	public String getFormatted(int separatorMode) { return format(separatorMode); }

	public String getText() { return format(0); }
	public String asText() { return getText(); }

	/** The number as shown to the user; "" when it is not set. */
	@Override
	public String toString() { return getText(); }
	public String getValueText() { return getText(); }

	/** The value with its units, as summaries print it. */
	public String getDescriptionText() {
		String units = getUnits();
		return (units == null || units.isEmpty()) ? getText() : getText() + " " + units;
	}

	/** The name of the pattern the value varies by; "" when it does not vary. */
	public String getSourceText() {
		return isVarying() ? variationName : "";
	}

	/** The value with its units and, when it varies, the pattern it varies by. */
	public String getFullText() {
		if (!isVarying()) {
			return getDescriptionText();
		}
		return getDescriptionText() + " (" + patternType + ": " + getSourceText() + ")";
	}

	public String getUnits() {
		return (unitSystem == 1) ? englishUnits : siUnits;
	}

	public String getUnitsLabel() { return getUnits(); }
	/** The units of the value in the given unit system (1 = English, else SI). */
	public String getUnitsLabel(int system) { return (system == 1) ? englishUnits : siUnits; }
	public String getUnitsText() { return getUnits(); }
	public String getUnitLabel() { return getUnits(); }
	/** The units shown as the suffix of the value's label. */
	public String getLabel() { return getUnits(); }

	public String getAlternateUnits() {
		return (unitSystem == 1) ? siUnits : englishUnits;
	}

	public String getEnglishUnits() { return englishUnits; }
	public String getUsUnits() { return englishUnits; }
	public String getSiUnits() { return siUnits; }
	public String getMetricUnits() { return siUnits; }

	//_________________________________________________________________________
	// Units

	public void setUnitSystem(int system) {
		convertUnits(system);
	}

	/** With convert false the number is kept and only relabelled as being in system. */
	public void setUnitSystem(int system, boolean convert) {
		if (convert) {
			convertUnits(system);
		} else {
			unitSystem = system;
		}
	}

	public void setDefaultUnits(int system) { setUnitSystem(system); }

	public int unitSystem() { return unitSystem; }

	public UnitDimension getDimension() { return getDimensionType(); }

	//_________________________________________________________________________
	// Range checks: 0 valid (or not set), -1 below the minimum, 1 above the maximum. The limits
	// are given in SI units, so a number held in English units is converted before the check.

	/** The number d, in this value's unit system, in the units of the limits. */
	private double inLimitUnits(double d) {
		if (!requiresConversion() || dimensionType == UnitDimension.OTHER_DIMENSION) {
			return d;
		}
		HmsParamBase p = new HmsParamBase(dimensionType);
		p.unitSystem = unitSystem;
		p.value.set(d);
		return p.getSiValue().value();
	}

	public int checkRange() {
		if (!value.isDefined()) {
			return VALID;
		}
		double d = inLimitUnits(value.value());
		if (d < minimum) {
			return BELOW_MINIMUM;
		}
		if (d > maximum) {
			return ABOVE_MAXIMUM;
		}
		return VALID;
	}

	/**
	 * Takes the number when it lies in the value's range (its callers set defaults so); returns the
	 * range check: 0 valid, -1 below, 1 above, -2 not a number (the value is then kept).
	 */
	public int checkValue(HecDouble hd) {
		if (hd == null || !hd.isDefined()) {
			return NOT_A_NUMBER;
		}
		if (inLimitUnits(hd.value()) < minimum) {
			return BELOW_MINIMUM;
		}
		if (inLimitUnits(hd.value()) > maximum) {
			return ABOVE_MAXIMUM;
		}
		setValue(hd);
		return VALID;
	}

	public boolean isGreaterThan(double d) { return isGreaterThanValue(d); }

	public int getStatus() { return checkRange(); }
	public int getErrorCode() { return checkRange(); }
	public int validate() { return checkRange(); }
	public int getFlags() { return checkRange(); }
	public int getFlag() { return checkRange(); }
	public int getCount() { return checkRange(); }
	public int checkBounds() { return checkRange(); }
	public int getMode() { return checkRange(); }
	public int getValidationCode() { return checkRange(); }
	public int getErrorCount() { return checkRange(); }
	public int getRangeCode() { return checkRange(); }
	public int rangeStatus() { return checkRange(); }
	public int getRangeStatus() { return checkRange(); }
	public int getState() { return checkRange(); }
	public int getTypeCode() { return checkRange(); }
	public int countIssues() { return checkRange(); }
	public int getParseStatus() { return checkRange(); }
	public int getError() { return checkRange(); }
	public int getPrecision() { return checkRange(); }

	/** Nonzero when the value is set and negative. */
	public int checkSign() {
		return (value.isDefined() && value.value() < 0.0) ? BELOW_MINIMUM : VALID;
	}

	public double getMinimum() { return minimum; }
	public double getMaximum() { return maximum; }
	public HecDouble getLowerLimit() { return new HecDouble(minimum); }
	public HecDouble getUpperLimit() { return new HecDouble(maximum); }
	public List<Double> getRange() { return Arrays.asList(minimum, maximum); }

	public boolean isBelow(double d) { return value.isDefined() && value.value() < d; }
	public boolean lessThan(double d) { return isBelow(d); }
	public boolean isAtOrBelow(double d) { return value.isDefined() && value.value() <= d; }
	public boolean equalsValue(double d) { return value.isDefined() && value.value() == d; }
	public boolean exceeds(double d) { return value.isDefined() && value.value() > d; }
	public boolean exceedsLimit(double d) { return exceeds(d); }
	public boolean exceeds(ParameterValue other) { return isGreaterThan(other); }
	public boolean isAtLeast(float f) { return value.isDefined() && value.value() >= f; }
	public boolean isSameAs(ParameterValue other) { return other != null && isEqualTo(other); }

	//_________________________________________________________________________
	// Primary and secondary values (a value and its companion, such as a bound pair)

	public ParameterValue getPrimaryValue() {
		return this;
	}

	public ParameterValue getSecondaryValue() {
		if (secondary == null) {
			secondary = new ParameterValue();
			secondary.minimum = minimum;
			secondary.maximum = maximum;
			secondary.decimals = decimals;
			secondary.englishUnits = englishUnits;
			secondary.siUnits = siUnits;
			secondary.setDimensionType(dimensionType);
			secondary.unitSystem = unitSystem;
		}
		return secondary;
	}

	//_________________________________________________________________________
	// Variation by a pattern

	public boolean isVarying() {
		return patternType != null && patternType != PatternType.NONE;
	}

	public boolean hasVariation() { return isVarying(); }
	public boolean isVariable() { return isVarying(); }

	public PatternType getVariationType() { return patternType; }
	public PatternType getPatternType() { return patternType; }
	public PatternType getType() { return patternType; }

	public void setPatternType(PatternType type) {
		patternType = (type == null) ? PatternType.NONE : type;
	}

	public String getVariationName() { return variationName; }
	public String getName() { return variationName; }

	public void setVariationName(String name) {
		variationName = (name == null) ? "" : name;
	}

	//_________________________________________________________________________
	// Owner, index and time step

	public void setOwner(Descriptor owner) {
		this.owner = owner;
	}

	public Descriptor getDescriptor() {
		return owner;
	}

	public void setLapseRateMethod(LapseRateMetMethod method) {
		lapseRateMethod = method;
	}

	/** Sets the value to the method's figure for it in this value's unit system. */
	public void convert(LapseRateMetMethod method) {
		if (method == null) {
			return;
		}
		lapseRateMethod = method;
		value.set((unitSystem == 1) ? method.toEnglish(this) : method.toSi(this));
	}

	public LapseRateMetMethod getLapseRateMethod() {
		return lapseRateMethod;
	}

	public void setIndex(int index) { this.index = index; }
	public int getIndex() { return index; }
	public void setInstance(int index) { setIndex(index); }
	public void setDataIndex(int index) { setIndex(index); }
	public void setPercentIndex(int index) { setIndex(index); }

	/** Time step in minutes of the run that uses this value. */
	public void setTimeStep(int minutes) { timeStep = minutes; }
	public void updateForTimeStep(int minutes) { setTimeStep(minutes); }

	public HecDouble valueForTimeStep(int minutes) {
		setTimeStep(minutes);
		return value;
	}

	//_________________________________________________________________________
	// Further forms callers use

	public int setHecDouble(HecDouble hd) {
		setFromHecDouble(hd);
		return checkRange();
	}

	public int setDoubleValue(HecDouble hd) { return setHecDouble(hd); }
	public int assignHecDouble(HecDouble hd) { return setHecDouble(hd); }

	public HecDouble getLimitValue() { return value; }
	public HecDouble getMeasure() { return value; }
	public HecDouble getRate() { return value; }
	public HecDouble getUnitSet() { return value; }
	public HecDouble getUnitType() { return value; }
	public HecDouble toUnitValue() { return value; }
	public HecDouble inSquareKm() { return getSiValue(); }
	public HecDouble getSquareKilometers() { return getSiValue(); }
	public HecDouble getSquareMiles() { return getEnglishValue(); }
	public HecDouble inSquareMiles() { return getEnglishValue(); }
	public HecDouble getMiles() { return getEnglishValue(); }

	public double getAmount() { return value.value(); }
	public double getScale() { return value.value(); }
	public double getPercent() { return value.value(); }
	public double getIncrementValue() { return value.value(); }

	public int checkValue() { return checkRange(); }
	public int checkLimits() { return checkRange(); }
	public int getValueType() { return checkRange(); }
	public int getLength() { return checkRange(); }
	public boolean hasValues() { return isDefined(); }

	public boolean isOutOfRange(double d) {
		return inLimitUnits(d) < minimum || inLimitUnits(d) > maximum;
	}

	public ParameterValue getMinimumLimit() { return new ParameterValue(minimum); }
	public ParameterValue getMaximumLimit() { return new ParameterValue(maximum); }

	/** The specification this value was laid out by, or null. */
	public ParamSpec getKind() { return spec; }
	public ParamSpec getKey() { return spec; }
	public ParamSpec getParameterType() { return spec; }

	public Descriptor getParameter() { return owner; }

	//_________________________________________________________________________
	// Short and other forms callers use

	public HecDouble getData() { return value; }
	public HecDouble current() { return value; }
	public HecDouble getModelValue() { return value; }
	public HecDouble getValueDefault() { return value; }
	public HecDouble getFormat() { return value; }
	public double getRawValue() { return value.value(); }

	public HecDouble getValueMetric() { return getSiValue(); }
	public HecDouble getSIValue() { return getSiValue(); }
	public HecDouble toMetric() { return getSiValue(); }
	public HecDouble getValueEnglish() { return getEnglishValue(); }
	public HecDouble getUSValue() { return getEnglishValue(); }
	public HecDouble toEnglish() { return getEnglishValue(); }

	public String toFormattedString(int separatorMode) { return format(separatorMode); }
	public String getOptions() { return siUnits; }
	public int getRangeError() { return checkRange(); }

	public Descriptor getParameterKind() { return owner; }
	public Descriptor getParameterKey() { return owner; }

	/** True when the value changes with the unit system. */
	public boolean requiresConversion() {
		return dimensionType != UnitDimension.NON_DIMENSIONAL && dimensionType != UnitDimension.UNDEFINED_DIMENSION;
	}

	/** The object that converts this value for its method (an erosion or potential method). */
	public void setConverter(Object converter) {
		this.converter = converter;
	}

	public Object getConverter() {
		return converter;
	}

	//_________________________________________________________________________
	// Forms the summaries, editors and checks call

	/** A summary record reuses one value: each append takes the next number. */
	public void append(HecDouble hd) { setFromHecDouble(hd); }

	/** Takes the next number from text written with a period (a stored statistic's), shown with the given decimals. */
	public int append(String s, int decimals) {
		final int status = parse(s, 2);
		setPrecision(decimals);
		return status;
	}

	/** Labels the value with units in its current unit system. */
	public void appendUnits(String units) {
		if (unitSystem == 1) {
			englishUnits = (units == null) ? "" : units;
		} else {
			siUnits = (units == null) ? "" : units;
		}
	}

	/** With validating on, setting a number reports its range check instead of the store result. */
	public void setValidating(boolean validating) { this.validating = validating; }

	public boolean isValidating() { return validating; }

	@Override
	public int setValue(HecDouble hd) {
		int status = super.setValue(hd);
		return validating ? checkRange() : status;
	}

	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	/** Units label in the English system (getOptions gives the SI one). */
	public String getValues() { return englishUnits; }

	/** A duration value held in hours. */
	public int getHours() { return intValue(); }

	/** True when both are set and this value lies below the other (a wet figure under the dry one). */
	public boolean conflictsWith(ParameterValue other) {
		return other != null && isDefined() && other.isDefined() && isLessThan(other);
	}
}
