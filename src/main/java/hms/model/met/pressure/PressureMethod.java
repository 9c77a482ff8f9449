package hms.model.met.pressure;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * The enum for the pressure method.
 */
public enum PressureMethod implements ModelMethod {
    GAGE_PRESSURE("Gage", "GageAtmosphericPressure_Name"),
    GRID_PRESSURE("Grid", "GridAtmosphericPressure_Name"),
    NO_PRESSURE("None", "NoPressure"),
    INTERPOLATED_PRESSURE("Interpolated Pressure", "InterpolatedAtmosphericPressure_Name"),
    BAROMETRIC_PRESSURE("Barometric Pressure", "BarometricAtmosphericPressure_Name"),
    /**
     * Returned by fromLabel when no label matches, so callers never receive null.
     */
    UNDEFINED_PRESSURE("Undefined", "Undefined");

    private String label;
    private String displayNameKey;

    private PressureMethod(String label, String displayNameKey) {
        this.label = label;
        this.displayNameKey = displayNameKey;
    }

    /**
     * Returns the selection label for this pressure method.
     *
     * @return The method label.
     */
    @Override
    public String toString() {
        return label;
    }
    /**
     *
     * @param val String label of the desired method
     */
    public static PressureMethod fromLabel(String val){
        // Labels are matched without regard to case.
        PressureMethod[] type = PressureMethod.values();
        for (int i = 0; i < type.length; i++) {
            if (type[i].label.equalsIgnoreCase(val)) {
                return type[i];
            }
        }
        return UNDEFINED_PRESSURE;
    }
    /**
     * Gets a list of strings, which are the names of the pressure methods.
     * @return Names of the pressure methods.
     */
    public static Vector<String> getDisplayNames() {
        Vector<String> names = new Vector<String>(values().length);
        // None and Undefined are left out of sorting; None is added first afterward and Undefined
        // is never listed.
        EnumSet types = EnumSet.complementOf(EnumSet.of(NO_PRESSURE, UNDEFINED_PRESSURE));
        for (Iterator iter = types.iterator(); iter.hasNext();) {
            PressureMethod type = (PressureMethod)iter.next();
            names.add(type.getDisplayName());
        }
        if (!ProjectDataRegistry.isLoaded()) {}
        Collections.sort(names, DataUtil.getComparator());

        // No pressure is statically defined and is inserted first in the list.
        names.add(0, NO_PRESSURE.getDisplayName());
        return names;
    }

    @Override
    public String getDisplayName() {
        return Messages.get(displayNameKey);
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.ATMOSPHERIC_PRESSURE;
    }
}
