/*
 * Maps each temperature index parameter to a key that serves as its file name and its short label.
 * Every lookup ends in fromString: fromKey and fromName call it directly, and fromLabel calls it
 * after trying the full and short labels. Each lookup returns the first constant in declaration
 * order that matches, and falls back to UNDEFINED.
 */
package hms.model.basin.snow;

import hms.model.Descriptor;
import hms.model.ModelMethod;

/**
 * Names of the temperature index snow parameters. The key is the name written to and read from
 * the basin file; any unmatched name yields UNDEFINED rather than null.
 */
public enum ParameterName implements Descriptor
{
    /**
     * getIndex returns the declaration position, so inserting or reordering constants shifts the
     * index of every constant after the change.
     */
    BASE_TEMPERATURE              ("Base Temperature"),
    PX_TEMPERATURE                ("Snow vs Rain Temperature"),
    DRY_MELT_PRECIP_LIMIT         ("Dry Melt Rain Rate Limit"),
    WET_MELT_RATE                 ("Rain Melt Rate"),
    WET_MELT_PATTERN              ("Rain Melt Pattern"),
    WET_MELT_METHOD               ("Rain Melt Method"),
    CC_ATI_SNOW_LIMIT             ("Cold Content ATI Snow Rate Limit"),
    CC_ATI_DECAY_FACTOR           ("Cold Content ATI Decay Factor"),
    MR_ATI_DECAY_FACTOR           ("Melt Rate ATI Decay Factor"),
    TREE_LINE_ELEV                ("Tree Line Elevation"),
    INTERCEPTION_CAPACITY         ("Interception Capacity"),
    INTERCEPTION_CAPACITY_PATTERN ("Interception Capacity Pattern"),
    LIQUID_WATER_CAPACITY         ("Liquid Water Holding Capacity"),
    DRY_MELT_RATE                 ("Dry Melt Rate"),
    DRY_MELT_RATE_METHOD          ("Dry Melt Rate Method"),
    DRY_MELT_RATE_PATTERN         ("Dry Melt Rate Pattern"),
    PERCENT_MELT_RATE_PATTERN     ("Percent Melt Rate Pattern"),
    GROUND_MELT_RATE              ("Ground Melt Rate"),
    GROUND_MELT_METHOD            ("Ground Melt Method"),
    GROUND_MELT_PATTERN           ("Ground Melt Pattern"),
    EVAPORATION_PATTERN           ("Evaporation Pattern"),
    ELEVATION_EVAPORATION_TABLE   ("Elevation Evaporation Table"),
    MR_ATI_COLD_RATE_TABLE        ("ATI Cold Rate Table"),
    MR_ATI_MELT_RATE_TABLE        ("ATI Melt Rate Table"),
    PRECIP_EVAPORATION_TABLE      ("Precipitation Evaporation Table"),
    TEMPERATURE_EVAPORATION_TABLE ("Temperature Evaporation Table"),
    LAPSE_RATE                    ("Lapse Rate"),
    /**
     * UNDEFINED is last and is the result of every failed lookup, so it must remain a constant.
     */
    UNDEFINED                     ("Undefined");

    private final String internalName;

    ParameterName(String name)
    {
        internalName = name;
    }

    @Override
    public String getKey()
    {
        return internalName;
    }

    @Override
    public int getIndex()
    {
        return ordinal();
    }

    @Override
    public String getLabel(boolean fullName)
    {
        if (fullName) {
            // The full label is the method's string form, then " - ", then the key, for example
            // the method text followed by " - Base Temperature".
            return SnowMethod.TEMPERATURE_INDEX + " - " + internalName;
        }
        return internalName;
    }

    @Override
    public ModelMethod getUnit()
    {
        return SnowMethod.TEMPERATURE_INDEX;
    }

    @Override
    public String toString()
    {
        return internalName;
    }

    /** Matches the key, ignoring case and blanks, or the constant name. */
    public static ParameterName fromString(String name)
    {
        if (name == null) {
            return UNDEFINED;
        }
        // Only spaces are removed, so "drymeltrate" and "DRY MELT RATE" both match "Dry Melt
        // Rate". The constant name is compared with the raw input, so "DRY_MELT_RATE" matches
        // through name().
        String bare = name.replace(" ", "");
        for (ParameterName value : values()) {
            // Tabs and other whitespace are kept, so a key with a tab between its words matches
            // neither test and yields UNDEFINED.
            if (value.internalName.replace(" ", "").equalsIgnoreCase(bare) || value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return UNDEFINED;
    }

    public static ParameterName fromKey(String key)
    {
        return fromString(key);
    }

    public static ParameterName fromName(String name)
    {
        return fromString(name);
    }

    /** Matches a label as getLabel gives it, with or without the method name in front. */
    public static ParameterName fromLabel(String label)
    {
        // A null label returns UNDEFINED before any getLabel call, the same result fromString
        // gives for null.
        if (label == null) {
            return UNDEFINED;
        }
        for (ParameterName value : values()) {
            // Labels are compared whole and ignoring case, without removing spaces. A label with
            // extra blanks therefore matches only later, in fromString.
            if (value.getLabel(true).equalsIgnoreCase(label) || value.getLabel(false).equalsIgnoreCase(label)) {
                return value;
            }
        }
        // The fallback also accepts plain keys and constant names, for example
        // "MR_ATI_DECAY_FACTOR", so fromLabel accepts everything fromString does.
        return fromString(label);
    }
}
