/*
 * Describes the single parameter a broad-crested spillway adds, its coefficient. Each constant
 * carries a key used as the parameter's internal name, an order index, and a message key whose
 * localized text forms the label.
 */
package hms.model.basin.hydraulics;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;

/**
 * Parameter values for a broad-crested spillway.
 */
public enum BroadCrestedParameter implements Descriptor
{
    SPILLWAY_COEFFICIENT("Spillway Coefficient", "BroadCrestedCoefficientKey", 0);

    private final String internalName;
    private final String displayStringKey;
    private final int orderIndex;

    BroadCrestedParameter(String name, String key, int index)
    {
        internalName = name;
        displayStringKey = key;
        orderIndex = index;
    }

    @Override
    public String getKey()
    {
        return internalName;
    }

    @Override
    public int getIndex()
    {
        return orderIndex;
    }

    @Override
    public String getLabel(final boolean withUnit)
    {
        // With withUnit the label is the method's display name, " - ", then the localized text;
        // without it, only the localized text.
        return (withUnit ? getUnit().getDisplayName() + " - " : "").concat(Messages.get(displayStringKey));
    }

    /**
     * In which module would you find this type.
     * @return {@code StructureType.BROAD_CRESTED_SPILLWAY}
     */
    @Override
    public ModelMethod getUnit()
    {
        return StructureType.BROAD_CRESTED_SPILLWAY;
    }
}
