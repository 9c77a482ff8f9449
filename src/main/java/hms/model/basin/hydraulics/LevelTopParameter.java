package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Parameter values for a level dam.
 *
 */
public enum LevelTopParameter implements Descriptor, LapseRateMetMethod
{
    /**
     * The third argument is the sort order from getIndex, not the declaration order, so TOP_LENGTH
     * sorts before TOP_ELEVATION.
     */
    OVERFLOW_COEFFICIENT("Overflow Coefficient", "LevelTopCoefficientKey", 0),
    TOP_ELEVATION("Top Elevation", "LevelTopElevationKey", 2),
    TOP_LENGTH("Top Length", "LevelTopLengthKey", 1),
    /**
     * parse returns this for any unmatched name; its empty key means its label text comes from
     * looking up an empty message key.
     */
    UNDEFINED("Undefined", "", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    private LevelTopParameter(String name, String key, int index)
    {
        _internalName = name;
        _displayStringKey = key;
        _orderIndex = index;

        // Built once here so parse can compare against names with blanks removed, for example "Top
        // Length" becomes "TopLength".
        _noBlanksName = FileUtil.removeBlanks(name);
    }

    @Override
    public String getKey()
    {
        return _internalName;
    }

    /**
     * Returns the name of this LevelTopParameter without blanks.
     *
     * @return The name of this LevelTopParameter without blanks.
     */
    public String getNoBlanksName()
    {
        return _noBlanksName;
    }

    /**
     * Gets the sorting order of this enumerated value.
     *
     * @return The sorting order of this enumerated value.
     */
    @Override
    public int getIndex()
    {
        return _orderIndex;
    }

    @Override
    public String getLabel(final boolean withUnit)
    {
        // With a unit the label is the unit display name, then " - ", then the localized text;
        // without it, only the localized text.
        return (withUnit ? getUnit().getDisplayName() + " - "  : "").concat(Messages.get(_displayStringKey));
    }

    /**
     * Returns the LevelTopParameter object identified by
     * the given name.
     *
     * @param name The name of the LevelTopParameter object to return.
     * @return The LevelTopParameter object identified by
     * the given name or UNDEFINED if the given name
     * does not correspond to a defined parameter.
     */
    public static LevelTopParameter parse(String name)
    {
        // The match ignores case and is made against the blank-free name, so "toplength" finds
        // TOP_LENGTH; a null name matches nothing and yields UNDEFINED.
        for (LevelTopParameter dp : values())
        {
            if (dp.getNoBlanksName().equalsIgnoreCase(name))
            {
                return dp;
            }
        }

        return UNDEFINED;
    }

    /**
     * In which module would you find this type.
     * @return {@code StructureType.LEVEL_DAM_TOP}
     */
    @Override
    public ModelMethod getUnit()
    {
        return  StructureType.LEVEL_DAM_TOP;
    }

    /**
     * Conversion from metric to English.
     *
     * @param pv The given value.
     * @return The same value in English unit system.
     */
    @Override
    public HecDouble toEnglish(final ParameterValue pv)
    {
        HecDouble hd = new HecDouble(pv.getFormat());

        // Only the overflow coefficient held in unit system 2 is converted; any other case returns
        // a value built from the format alone, without setting a number.
        if ((pv.getUnitSystem() == 2) && (pv.getParameter().equals(OVERFLOW_COEFFICIENT)))
        {
            final double metcf = pv.getNumericValue().value();
            final int precision = pv.getFormat().precision();
            // The coefficient scales with the square root of length, so dividing by sqrt(0.3048)
            // turns 1.0 into about 1.811.
            final double ncf = metcf / Math.sqrt(0.3048);

            hd.set(ncf, precision);
        }

        return hd;
    }

    /**
     * Conversion from English to metric.
     *
     * @param pv The given value.
     * @return The same value in metric unit system.
     */
    @Override
    public HecDouble toSi(final ParameterValue pv)
    {
         HecDouble hd = new HecDouble(pv.getFormat());

        // Only the overflow coefficient held in unit system 1 is converted; this mirrors
        // toEnglish.
        if ((pv.getUnitSystem() == 1) && (pv.getParameter().equals(OVERFLOW_COEFFICIENT)))
        {
            final double engcf = pv.getNumericValue().value();
            final int precision = pv.getFormat().precision();
            // This is the inverse of toEnglish: 1.811 times sqrt(0.3048) gives back about 1.0.
            final double ncf = engcf * Math.sqrt(0.3048);

            hd.set(ncf, precision);
        }

        return hd;
    }
}
