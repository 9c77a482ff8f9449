package hms.model.basin.diverter;

import hms.Messages;
import hms.model.Parameter;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.data.DataUtil;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class describes the different types of river diverters and the procedures to instantiate and display them.
 */
public enum DiversionCapEvent implements ModelMethod {
    /**
     * fromLabel matches these internal names ignoring case, so renaming one stops sections written
     * with the old label from being recognised.
     */
    INFLOW_DIVERSION("Inflow-Diversion Table",
            "DIF_Name"),
    LATERAL_WEIR("Lateral Weir",
            "DLW_Name"),
    NONE("None",
            "DNN_Name"),
    PUMP("Pump",
            "DPU_Name"),
    SPECIFIED("Specified",
            "DSQ_Name"),
    CONSTANT("Constant",
            "DCO_Name"),
    UNSPECIFIED("Unspecified",
            "UnspecifiedDiversionKey");

    /** internal name of enum type. cannot be localized. */
    private String _internalName;
    
    /** key to get display string. */
    private String _displayStringKey;
    
    /** enum constructor.
     * @param internalName - name field of the enum
     * @param displayStringKey - key to lookup the display string for the enum.
     */
    private DiversionCapEvent(String internalName, String displayStringKey) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
    }
    
    @Override
    public String toString() { return _internalName; }

    /** get diversion type from specified label. */
    public static DiversionCapEvent fromLabel(String label) {
        // A null or unknown label matches no value and gives UNSPECIFIED.
        final DiversionCapEvent[] allDiverters = values();

        for (int i = 0; i < allDiverters.length; i++) {
            if (allDiverters[i].toString().equalsIgnoreCase(label)) {
                return allDiverters[i];
            }
        }

        return UNSPECIFIED;
    }

    /**
     * returns user-visible list of local language diverters in sorted order with "none" on top
     */
    public static Vector<String> getSelectableNames() {
        // NONE and UNSPECIFIED are left out before sorting by collator. NONE is then put first,
        // and UNSPECIFIED is never offered.
        final Vector<String> returnValue = new Vector<String>(DiversionCapEvent.values().length);
        final Set<?> sortedDiverters = EnumSet.complementOf(EnumSet.of(NONE, UNSPECIFIED));
        for (Iterator<?> iter = sortedDiverters.iterator(); iter.hasNext();) {
            final DiversionCapEvent nextDiverter = (DiversionCapEvent) iter.next();
            returnValue.add(nextDiverter.getDisplayName());
        }
        Collections.sort(returnValue, DataUtil.getCollator());
        returnValue.add(0,
                DiversionCapEvent.NONE.getDisplayName());

        return returnValue;
    }

    /**
     * returns display name (can be localized)
     */
    @Override
	public String getDisplayName() {
        // The display text is looked up from the messages table on every call.
        return Messages.getText(_displayStringKey);
    }

    @Override
	public MethodCategory getCategory() {
        return MethodCategory.DIVERSION;

    }
    
    /**
     * Diversion Data static factory.
     * @param type - method type, example: INFLOW-DIVERSION
     * @param name - name of scheme, example: ID-1
     * @param sourceId - id of Diversion, example: 1
     * @return parameter
     */
    public static Parameter<?> createDiverter(
            DiversionCapEvent type, String name, int sourceId) {    
        return null;
    }

    /** The factory under the name the method factory calls. */
    public static Parameter<?> createParameter(
            DiversionCapEvent type, String name, int sourceId) {
        return createDiverter(type, name, sourceId);
    }

    /** The type of an internal name, as fromLabel. */
    public static DiversionCapEvent fromName(String name) {
        return fromLabel(name);
    }

    /** The type of an internal name, as fromLabel. */
    public static DiversionCapEvent fromString(String name) {
        return fromLabel(name);
    }

    /** The selectable display names, as getSelectableNames. */
    public static Vector<String> names() {
        return getSelectableNames();
    }
}
