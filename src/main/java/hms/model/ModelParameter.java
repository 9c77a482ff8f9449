package hms.model;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.PatternType;

import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Model parameter holding a single parameter value
 */
public class ModelParameter extends hms.model.Parameter<ParameterValue>
{
    /**
     * Records are logged under the parent Parameter class name, not under this class.
     */
    private static final Logger LOGGER = Logger.getLogger(hms.model.Parameter.class.getName());
    private ParameterValue value;
    private boolean sampled;
    /**
     * One formatter is shared by all instances and NumberFormat keeps parse state, so every use
     * locks on it. Locale.US fixes '.' as the decimal separator.
     */
    private static NumberFormat numberFormat = DecimalFormat.getInstance(Locale.US);

    /**
     * Basic constructor
     *
     * @param owner textline of the element which owns this parameter
     * @param index parameter index
     * @param v     parameter value
     */
    public ModelParameter(Descriptor owner, int index, ParameterValue v)
    {
        super(owner, index);
        value = new ParameterValue(v);
        // The owner is set on the new value held here, not on the value passed in.
        value.setOwner(owner);
        sampled = false;
    }

    /**
     * Creates a parameter with value and index 0; a value-only parameter.
     *
     * @param owner textline of the element which owns this parameter
     * @param v     parameter value
     */
    public ModelParameter(Descriptor owner, ParameterValue v)
    {
        this(owner, 0, v);
    }

    public ModelParameter(Descriptor owner, int index, ParameterValue v, boolean s)
    {
        this(owner, index, v);

        sampled = s;
    }

    public ModelParameter(Descriptor owner, ParameterValue v, boolean s)
    {
        this(owner, 0, v, s);
    }

    public ModelParameter(ModelParameter p)
    {
        super(p);
        value = new ParameterValue(p.getParams());
        sampled = p.isSampled();
    }

    public ModelParameter(ModelParameter p, int count)
    {
        // The count is the caller's size (time steps, subbasins) or unit system; the copy keeps
        // the parameter's own decimals.
        this(p);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ModelParameter thePar = (ModelParameter)o;
        // Equality uses only the value's text, numeric value and range; the sampled flag, owner
        // and index are ignored.
        return Objects.equals(getParams().toString(), thePar.getParams().toString()) &&
            Objects.equals(getParams().getNumericValue(), thePar.getParams().getNumericValue()) &&
            Objects.equals(getParams().getRange(), thePar.getParams().getRange());
    }

    @Override
    public int hashCode()
    {
        // This hashes the same three fields as equals, so equal parameters hash alike.
        return Objects.hash(getParams().toString(), getParams().getNumericValue(), getParams().getRange());
    }

    /**
     * @return the value of the parameter
     */
    public ParameterValue getParams()
    {
        return value;
    }

    /**
     * apply a new parameter value
     *
     * @param v new parameter value
     */
    @Override
    public void apply(ParameterValue v)
    {
        value.assign(v);
    }

    /**
     * check out a new parameter value
     *
     * @param hd value to check
     * @return result of the value check
     */
    @Override
    public int checkValue(HecDouble hd)
    {
        return value.checkValue(hd);
    }

    /**
     * return the units of the parameter
     *
     * @return units of the parameter
     */
    @Override
    public String getUnits()
    {
        return getParams().getUnitLabel();
    }

    @Override
    public int getUnitSystem()
    {
        return value.getUnitSystem();
    }

    /**
     * @return description of the parameter
     */
    @Override
    public String getDescription()
    {
        return value.getDescriptionText();
    }

    /**
     * @return source of the parameter
     */
    @Override
    public String getSource()
    {
        return value.getSourceText();
    }

    /**
     * Applies the given method to the value
     *
     * @param lrmm the method to use
     */
    public void applyUpdate(LapseRateMetMethod lrmm)
    {
        getParams().convert(lrmm);
    }

    /**
     * Sets the number of decimal places for display
     *
     * @param toSet Number of decimal places
     */
    @Override
    public void setDecimals(int toSet)
    {
        getParams().setDecimals(toSet);
    }

    /**
     * @return Is this parameter sampled?
     */
    @Override
    public boolean isSampled()
    {
        return sampled;
    }

    /**
     * Write a summary of this parameter to the printwriter
     *
     * @param pw Print writer
     * @return int number printed
     */
    public int writeSummary(PrintWriter pw)
    {
        return this.writeSummaryDetail(pw, false);
    }

    /**
     * Writes a summary of this parameter to the printwriter
     *
     * @param pw Print writer
     * @param detail Fully detailed?
     * @return int number printed
     */
    public int writeSummaryDetail(PrintWriter pw, boolean detail)
    {
        int i = 0;
        ParameterValue pv = getParams();
        // Nothing is printed for a disabled parameter unless detail is requested. In that case
        // only the name and colon appear. The return is 1 when a line is printed, else 0.
        if (pv.isEnabled() || detail)
        {
            if (isSampled())
            {
                StringBuilder s = new StringBuilder("     ");
                s.append(getOwner().getName()).append(":");
                if (pv.isEnabled())
                {
                    s.append(" ");
                    s.append(pv.getFullText());
                }
                pw.println(s.toString());
            }
            else
            {
                StringBuilder s = new StringBuilder("     ");
                s.append(getOwner().getName()).append(":");
                if (pv.isEnabled())
                {
                    s.append(" ");
                    s.append(pv.getFormatted(2));
                }
                pw.println(s.toString());
            }
            ++i;
        }
        return(i);
    }

    /**
     * Parses a string into the parameter
     *
     * @param text text to parse
     * @return Was the string parsed?
     * @throws NumberFormatException
     */
    @Override
    public boolean parse(String text)
    {
        // Text equal to the current value, ignoring case, returns false without parsing, so false
        // means nothing changed.
        if (value.toString().equalsIgnoreCase(text))
        {
            return false;
        }
        int retVal;
        retVal = value.parseValue(text, ProjectDataRegistry.getSettings().getDecimalSeparator());
        // Only the -3 result becomes an exception; any other result counts as parsed.
        if (retVal == -3)
        {
            throw new NumberFormatException(text);
        }
        return true;
    }

    /**
     * Sets the pattern type
     *
     * @param pt new pattern type
     * @return Was the parameter set?
     */
    public boolean setPatternType(PatternType pt)
    {
        // An unchanged pattern type returns false and leaves the value untouched.
        if (value.getType().equals(pt))
        {
            return false;
        }
        value.setPatternType(pt);
        return true;
    }

    /**
     * Sets the parameter value
     *
     * @param text new value text
     * @return Was the parameter set?
     */
    public boolean setTextValue(String text)
    {
        // The collator decides equality, so text it treats as equal counts as unchanged.
        if (DataUtil.getCollator().equals(value.getValueText(), text))
        {
            return false;
        }
        value.setValueText(text);
        return true;
    }

    /**
     * Parses a hecdouble for display or insertion
     *
     * @param dataString text to parse
     * @return Parsed hecdouble
     */
    public static HecDouble parseHecDouble(String dataString)
    {
        HecDouble value = new HecDouble();

        // Null or empty input gives an undefined value rather than null or an exception.
        if ((dataString == null) || (dataString.length() == 0))
        {
            value.setUndefined();
            return value;
        }

        try
        {

            Number nValue = null;

            ParsePosition p = new ParsePosition(0);

            synchronized (numberFormat)
            {
                // Parsing with a ParsePosition returns null on failure instead of throwing. It
                // stops at the first character it cannot read.
                nValue = numberFormat.parse(dataString, p);
            }

            if (nValue == null)
            {
                // The String couldn't be parsed, so the value is undefined
                value.setUndefined();
            }
            else
            {
                int decimalPlaces = 0;
                // Integral results come back as Long even when the text has a fraction. For
                // example, "2.0" parses to Long 2 with 3 - (1 + 1) = 1 decimal place.
                if (nValue instanceof Long)
                {
                    Long l = (Long)nValue;
                    double d = l.doubleValue();
                    if (dataString.indexOf(".") >= 0)
                    {
                        // Decimal places count every character after the first '.'. For example,
                        // "1.50" has 4 - 2 = 2.
                        decimalPlaces = dataString.length() - (dataString.indexOf(".") + 1);
                    }
                    value.set(d, decimalPlaces);
                }
                else
                {
                    // Any non-Long result from the parse is a Double.
                    Double dVal = (Double)nValue;
                    // Infinite and NaN parses become undefined, so callers never receive them as
                    // numbers.
                    if ((dVal.isInfinite()) || (dVal.isNaN()))
                    {
                        value.setUndefined();
                    }
                    else
                    {
                        double d = dVal.doubleValue();
                        if (dataString.indexOf(".") >= 0)
                        {
                            decimalPlaces = dataString.length() - (1 + dataString.indexOf("."));
                        }
                        value.set(d, decimalPlaces);
                    }
                }
            }
        }
        catch (NullPointerException ex)
        {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
            value.setUndefined();
        }
        return value;
    }

    /**
     * @return Copy of the parameter
     */
    @Override
    public Parameter<ParameterValue> copy()
    {
        return new hms.model.ModelParameter(this);
    }

    /**
     * @return Number of decimal places
     */
    @Override
    public int getDecimals()
    {
        return value.getDecimalPlaces();
    }

    /**
     * @return Parameter minimum
     */
    @Override
    public HecDouble getMinimum()
    {
        return getParams().getMinimumLimit().toHecDouble();
    }

    /**
     * @return Parameter maximum
     */
    @Override
    public HecDouble getMaximum()
    {
        return getParams().getMaximumLimit().toHecDouble();
    }

    /**
     * Returns parameter options
     *
     * @return Parameter option names
     */
    @Override
    public Collection<String> getOptions()
    {
        // Insertion order is kept, so the options are listed in the order added, and duplicate
        // texts appear once.
        Set<String> options = new LinkedHashSet<>();
        options.add(Messages.getText("UncertaintyParm_Sampler_Simple"));
        options.add(Messages.getText("UncertaintyParm_Sampler_Dependent"));
        options.add(Messages.getText("UncertaintyParm_Sampler_Monthly"));
        options.add(Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"));
        options.add(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
        options.add(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"));
        return options;
    }

    /**
     * @return the parameter value
     */
    @Override
    public ParameterValue getValue()
    {
        return getParams();
    }

    // Other names the callers use for the members above.

    public static HecDouble parseValue(String dataString) { return parseHecDouble(dataString); }

    public static HecDouble fromString(String dataString) { return parseHecDouble(dataString); }

    public static HecDouble fromText(String dataString) { return parseHecDouble(dataString); }

    public static HecDouble fromValue(String dataString) { return parseHecDouble(dataString); }

    public static HecDouble ofValue(String dataString) { return parseHecDouble(dataString); }

    public static HecDouble parseDouble(String dataString) { return parseHecDouble(dataString); }

    public static HecDouble parseLapseRate(String dataString) { return parseHecDouble(dataString); }

    public ParameterValue getParameterValue() { return getParams(); }

    /** The compute time step, in minutes, that rate values of the parameter refer to. */
    public void setTimeStep(int minutes) { value.setTimeStep(minutes); }

    public void setTimeInterval(int minutes) { setTimeStep(minutes); }

    /** Converts the parameter's value into the unit system. */
    public void setUnitSystem(int system) { value.setUnitSystem(system); }

    public void convertUnits(int system) { setUnitSystem(system); }

    public ParameterValue getCurrentValue() { return getParams(); }

    public ParameterValue getStoredValue() { return getParams(); }

    public boolean isDefined() { return getParams().isDefined(); }

    /** Whole-number parameters (counts, minutes, hours) are those built with the flag set (isSampled). */
    public boolean isInteger() { return isSampled(); }

    public void setPrecision(int decimals) { setDecimals(decimals); }

    public void setDigits(int decimals) { setDecimals(decimals); }

    public void setOutputDigits(int decimals) { setDecimals(decimals); }

    public void setDecimalPlaces(int decimals) { setDecimals(decimals); }

    public void setValue(HecDouble hd) { getParams().set(hd); }

    public void updateValue(HecDouble hd) { getParams().set(hd); }

    public void setValue(ParameterValue v) { apply(v); }

    public boolean setValue(String text) { return parse(text); }

    public boolean updateFromString(String text) { return parse(text); }

    public boolean setText(String text) { return parse(text); }

    public boolean setValueText(String text) { return setTextValue(text); }

    public boolean setUncertainty(PatternType pt) { return setPatternType(pt); }

    public int write(PrintWriter pw) { return writeSummary(pw); }

    public int print(PrintWriter pw) { return writeSummary(pw); }

    public int printTo(PrintWriter pw) { return writeSummary(pw); }

    public int printValue(PrintWriter pw) { return writeSummary(pw); }

    public int writeTo(PrintWriter pw) { return writeSummary(pw); }

    public int printSummary(PrintWriter pw) { return writeSummary(pw); }

    public int write(PrintWriter pw, boolean detail) { return writeSummaryDetail(pw, detail); }

    public int printSummary(PrintWriter pw, boolean detail) { return writeSummaryDetail(pw, detail); }

    public int writeDetails(PrintWriter pw) { return writeSummaryDetail(pw, true); }

    public int printDetails(PrintWriter pw) { return writeSummaryDetail(pw, true); }

    public Descriptor getDescriptor() { return getOwner(); }

    public Descriptor getParameter() { return getOwner(); }

    public Descriptor getParameterKey() { return getOwner(); }

    public Descriptor getKind() { return getOwner(); }

    public Descriptor getIdentifier() { return getOwner(); }

    public Descriptor getKey() { return getOwner(); }

    public String getName() { return getTypeName(); }

    public String getName(boolean useSI) { return describe(useSI); }

    public String getDisplayName(boolean useSI) { return describe(useSI); }

    public String getDisplayString(boolean useSI) { return describe(useSI); }

    public String getIdentifier(boolean useSI) { return describe(useSI); }

    public String toText(boolean useSI) { return describe(useSI); }

    public String getUnitsLabel() { return getUnits(); }

    public ModelMethod getMethod() { return getType(); }

    public String getParameterName() { return getName(); }

    public ModelMethod getMethodType() { return getType(); }

    public ModelMethod getModelType() { return getType(); }

    public ModelMethod getOwnerType() { return getType(); }

    public ModelMethod getParameterGroup() { return getType(); }

    public int getInstance() { return getIndex(); }

    public int getInstanceNumber() { return getIndex(); }

    public int getBandIndex() { return getIndex(); }

    public int getComponentId() { return getIndex(); }

    public void setInstance(int index) { setIndex(index); }

    public void setInstanceNumber(int index) { setIndex(index); }

    public void setBasinIndex(int index) { setIndex(index); }

    public void setComponentId(int index) { setIndex(index); }

    public void setDataIndex(int index) { setIndex(index); }

    public void setOwnerIndex(int index) { setIndex(index); }

    public void setUnitIndex(int index) { setIndex(index); }

    public void setStructureNumber(int index) { setIndex(index); }

    /**
     * The part a record path adds after the element name for this parameter: the instance number
     * when the method holds several of the parameter (as describe labels it), else empty.
     */
    public String getPathSuffix() { return getIndex() > 0 ? String.valueOf(getIndex()) : ""; }
}
