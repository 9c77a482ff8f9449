package hms.model.basin.canopy;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

/**
 * An enum holding the different method types of canopies available.
 *
 */
public enum CanopyMethod implements ModelMethod {
    
    /**
     * Internal names are matched by fromName. Display keys are resolved on every getDisplayName
     * call.
     */
    DYNAMIC("Dynamic", "CDY_Name"), //$NON-NLS-1$, //$NON-NLS-2$
    GRIDDED_SIMPLE("Gridded Simple", "CSG_Name"), //$NON-NLS-1$, //$NON-NLS-2$
    NONE("None", "CNN_Name"), //$NON-NLS-1$, //$NON-NLS-2$
    SIMPLE("Simple", "CSM_Name"), //$NON-NLS-1$, //$NON-NLS-2$
    UNSPECIFIED("Unspecified", ""); //$NON-NLS-1$

    private String _internalName = null;
    private String _displayStringKey = null;

    /**
     * Constructor.
     *
     * @param internalName String String representation of the canopy method
     * @param displayKey String The key for the display string.
     */
    private CanopyMethod(String internalName, String displayKey) {
        _internalName = internalName;
        _displayStringKey = displayKey;
    }

    /**
     * @return String English version of the canopy
     */
    @Override
    public String toString() {
        return _internalName;
    }

    /**
     * Interpreter of a String. Note that this is case insensitive.
     *
     * @param name String version of the canopy: such as "dynamic"
     * @return CanopyMethod Back to the enum version of the canopy method.
     */
    public static CanopyMethod fromName(String name) {
        CanopyMethod[] values = CanopyMethod.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].toString().equalsIgnoreCase(name))
                return values[i];
        }
        // The aliases are checked only after no internal name matched.
        if( "SMA".equalsIgnoreCase(name)) {
            return SIMPLE;
        }
        if( "Gridded SMA".equalsIgnoreCase(name)) {
            return GRIDDED_SIMPLE;
        }
        // A null or unknown name gives UNSPECIFIED rather than an exception.
        return CanopyMethod.UNSPECIFIED;
    }

    /**
     * Interpreter of a display string. Note that this is case insensitive.
     *
     * @param displayString String version for the display string for the canopy: such as "Dynamic"
     * @return CanopyMethod Back to the enum version of the canopy method.
     */
    public static CanopyMethod fromDisplayName(String displayString) {
        CanopyMethod[] values = CanopyMethod.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].getDisplayName().equalsIgnoreCase(displayString))
                return values[i];
        }
        return CanopyMethod.UNSPECIFIED;
    }

    /** @return String The Display name. */
    @Override
    public String getDisplayName() {
        return Messages.getString(_displayStringKey);
    }

    /**
     * Returns the index of a <code>CanopyMethod</code> as listed on the
     * basin model canopy page.
     *
     * @param modelCanopy <code>CanopyMethod</code> Canopy method to be
     * indexed.
     *
     * @return int Index of the parent frame's canopy method.
     */
    public static int indexOf(CanopyMethod modelCanopy) {
        // The indices follow the order on the canopy page. NONE and UNSPECIFIED give -1.
        switch (modelCanopy) {
        case DYNAMIC:
            return 0;
        case SIMPLE:
            return 1;
        case GRIDDED_SIMPLE:
            return 2;
        case NONE:
            // fall-through
        default:
            break;
        }

        return -1;
    }

    /** @return Vector the names of selectable items. */
    public static Vector<String> getSelectableNames() {
        Vector<String> vector = new Vector<String>(CanopyMethod.values().length);

        // DYNAMIC, GRIDDED_SIMPLE and SIMPLE are sorted. NONE is then placed first.
        for (CanopyMethod method : EnumSet.complementOf(EnumSet.of(NONE, UNSPECIFIED))) {
            vector.add(method.getDisplayName());
        }

        if (!ProjectDataRegistry.isLoaded()) {
        } 
        
        Collections.sort(vector, DataUtil.getComparator());
        vector.add(0, NONE.getDisplayName());

        return vector;
    }

    /**
     * Gets a list of the display names for the enum values.
     *
     * @param methods List<CanopyMethod> a list of the enum values
     *
     * @return Vector<String> The display names for the enum values.
     */
    public static Vector<String> getDisplayNames(List<CanopyMethod> methods) {
        Vector<String> vector = new Vector<String>();

        for (CanopyMethod method : methods) {
            // NONE is always placed first, even when it is absent from methods.
            if (!method.equals(NONE) && !method.equals(UNSPECIFIED)) {
                vector.add(method.getDisplayName());
            }
        }
        Collections.sort(vector, DataUtil.getComparator());
        vector.add(0, NONE.getDisplayName());

        return vector;
    }

    /** @return CANOPY */
    @Override
    public MethodCategory getCategory() {
        return MethodCategory.CANOPY;
    }


    /**
     * Creates the parameter associated with the given enum type
     *
     * @param method CanopyMethod Type of canopy
     * @param name String Name for the parameter
     * @param set int The number of the parameter
     *
     * @return hms.model.Parameter The parameter for the enum type.
     */
    public static Parameter<?> createParameter(CanopyMethod method, String name, int set) {
        // NONE yields a null parameter, and UNSPECIFIED throws.
        Parameter<?> param = null;

        switch (method) {
        case DYNAMIC:
            param = CanopyElement.createParameter(name, set);
            break;
        case SIMPLE:
            param = SimpleCanopy.createParameter(name, set);
            break;
        case GRIDDED_SIMPLE:
            param = GriddedSimpleCanopy.createParameter(name, set);
            break;
        case NONE:
            break;
        default:
            throw new IllegalArgumentException("method = " + method.toString());
        }

        return param;
    }
}
