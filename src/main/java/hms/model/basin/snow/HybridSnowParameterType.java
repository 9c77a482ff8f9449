package hms.model.basin.snow;

import hms.model.Descriptor;
import hms.model.ModelMethod;

/**
 * Names of the gridded hybrid snow parameters. The key is the name written to and read from
 * the basin file; any unmatched name yields UNDEFINED rather than null.
 */
public enum HybridSnowParameterType implements Descriptor
{
    RAIN_THRESHOLD_TEMP      ("Rain Threshold Temperature"),
    SNOW_THRESHOLD_TEMP      ("Snow Threshold Temperature"),
    BASE_TEMPERATURE         ("Base Temperature"),
    MELT_FACTOR              ("Melt Factor"),
    MAX_NEGATIVE_MELT_FACTOR ("Max Negative Melt Factor"),
    ATI_DECAY_FACTOR         ("ATI Decay Factor"),
    WIND_FUNCTION            ("Wind Function"),
    LIQUID_WATER_CAPACITY    ("Liquid Water Capacity"),
    UNDEFINED                ("Undefined");

    private final String internalName;

    HybridSnowParameterType(String name)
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
            return SnowMethod.GRIDDED_HYBRID + " - " + internalName;
        }
        return internalName;
    }

    @Override
    public ModelMethod getUnit()
    {
        return SnowMethod.GRIDDED_HYBRID;
    }

    @Override
    public String toString()
    {
        return internalName;
    }

    /** Matches the key, ignoring case and blanks, or the constant name. */
    public static HybridSnowParameterType fromString(String name)
    {
        if (name == null) {
            return UNDEFINED;
        }
        String bare = name.replace(" ", "");
        for (HybridSnowParameterType value : values()) {
            if (value.internalName.replace(" ", "").equalsIgnoreCase(bare) || value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return UNDEFINED;
    }

    public static HybridSnowParameterType fromName(String name)
    {
        return fromString(name);
    }
}
