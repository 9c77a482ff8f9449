package hms.model.basin.snow;

import hms.model.Descriptor;
import hms.model.ModelMethod;

/**
 * The per-band parameters of a temperature index elevation band. The key is the name written to
 * and read from the basin file; any unmatched key yields UNDEFINED rather than null.
 */
public enum SnowBandRefType implements Descriptor
{
    INITIAL_COLD_CONTENT ("Initial Cold Content"),
    COLD_CONTENT_ATI     ("Cold Content ATI"),
    LIQUID_WATER_CONTENT ("Liquid Water Content"),
    MELT_RATE_ATI        ("Melt Rate ATI"),
    SWE                  ("Snow Water Equivalent"),
    UNDEFINED            ("Undefined");

    private final String internalName;

    SnowBandRefType(String name)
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
            return SnowMethod.TEMPERATURE_INDEX + " - " + internalName;
        }
        return internalName;
    }

    @Override
    public ModelMethod getUnit()
    {
        return SnowMethod.TEMPERATURE_INDEX;
    }

    /** Matches the key, ignoring case and blanks, or the constant name. */
    public static SnowBandRefType fromKey(String key)
    {
        if (key == null) {
            return UNDEFINED;
        }
        String bare = key.replace(" ", "");
        for (SnowBandRefType value : values()) {
            if (value.internalName.replace(" ", "").equalsIgnoreCase(bare) || value.name().equalsIgnoreCase(key)) {
                return value;
            }
        }
        return UNDEFINED;
    }

    public static SnowBandRefType forKey(String key)
    {
        return fromKey(key);
    }
}
