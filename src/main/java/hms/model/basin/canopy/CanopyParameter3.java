/*
 * Defines the dynamic canopy's three parameters plus an UNDEFINED fallback, each with an internal
 * name, a message key and an order index. fromName resolves input keys against the blank-free form
 * of the internal name, and getLabel builds display text from the message key, prefixed by the
 * DYNAMIC method's display name when a full name is wanted.
 */
package hms.model.basin.canopy;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Model canopy parms.
 */
public enum CanopyParameter3 implements Descriptor
{
    INITIAL_STORAGE("Initial Canopy Storage Percent", "DynCanInitialCanopyStorageKey", 0),
    INITIAL_STORAGE_SF("Initial Canopy Storage Scale Factor", "DynCanInitialCanopyStorage_SFKey", 1),
    STORAGE_CAPACITY_SF("Canopy Capacity Scale Factor", "DynCanStorageCapacity_SFKey", 2),
    /**
     * Returned by fromName for any name that does not match, so callers get a constant to switch
     * on instead of null.
     */
    UNDEFINED("Undefined", "", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    CanopyParameter3(final String internalName, final String key, int order)
    {
        this._internalName = internalName;
        this._displayStringKey = key;
        this._orderIndex = order;
        // Computed once when the constant is built; fromName compares against this form.
        _noBlanksName = FileUtil.removeSpaces(internalName);
    }

    @Override
    public String getKey()
    {
        return _internalName;
    }

    public String getNoBlanksName()
    {
        return _noBlanksName;
    }

    @Override
    public int getIndex()
    {
        return _orderIndex;
    }

    @Override
    public String getLabel(boolean fullName)
    {
        String response = "";
        if (fullName)
        {
            response = this.getUnit().getDisplayName() + " - ";
        }
        response += Messages.getText(_displayStringKey);
        return response;
    }

    @Override
    public ModelMethod getUnit()
    {
        return CanopyMethod.DYNAMIC;
    }

    /**
     * Compares case-insensitively with the blank-free names; UNDEFINED's empty name matches only
     * an empty input.
     */
    public static CanopyParameter3 fromName(final String name)
    {
        CanopyParameter3[] types = CanopyParameter3.values();

        for (CanopyParameter3 type : types)
        {
            if (type.getNoBlanksName().equalsIgnoreCase(name))
            {
                return type;
            }
        }

        return UNDEFINED;
    }
}
