/*
 * Lists the baseflow methods a subbasin can use. Each method has an internal name read and written
 * by toString and fromName, a message key for its user-facing text (getDisplayName,
 * fromDisplayName) and an order index used by sortByOrder. getDisplayNames builds the pick list
 * and createModel maps a method to its parameter. SMA_GROUNDWATER is deprecated, and fromName
 * turns its name into LINEAR_RESERVOIR.
 */
package hms.model.basin.recession;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

public enum BaseflowMethod implements ModelMethod {

    /**
     * The third value is the order index. BASEFLOW_NONE and UNSPECIFIED_BASEFLOW share -1, and
     * SMA_GROUNDWATER repeats both the display key and the index of LINEAR_RESERVOIR.
     */
    BASEFLOW_NONE               ("None",                            "BNN_Name",     -1),
    BOUNDED_RECESSION           ("Bounded Recession",               "BBO_Name",     0),
    LINEAR_RESERVOIR            ("Linear Reservoir",                "BLR_Name",     2),
    MESH_LINEAR_RESERVOIR_INTERFLOW ("Mesh Linear Reservoir Interflow",  "BMLRI_Name",   5),
    MONTHLY_CONSTANT            ("Monthly Constant",                "BCM_Name",     1),
    NL_BOUSSINESQ               ("Nonlinear Boussinesq",            "BLB_Name",     3),
    RECESSION                   ("Recession",                       "BRE_Name",     4),
    @Deprecated SMA_GROUNDWATER ("SMA Groundwater",                 "BLR_Name",     2),
    UNSPECIFIED_BASEFLOW        ("Unspecified",                     "",             -1);

    private String _internalName;
    private String _displayStringKey;
    private int _orderIndex;

    private BaseflowMethod(String s, String k, int i) {
        _internalName = s;
        _displayStringKey = k;
        _orderIndex = i;
    }

    @Override
    public String getDisplayName() {
        return Messages.getText(_displayStringKey);
    }

    public static Vector<String> getDisplayNames() {
        Vector<String> names = new Vector<>(BaseflowMethod.values().length);
        // complementOf leaves out the none, deprecated and unspecified constants. The deprecated
        // one shares its display key with LINEAR_RESERVOIR, so it would otherwise add the same
        // text twice.
        for (BaseflowMethod i : EnumSet.complementOf(EnumSet.of(BASEFLOW_NONE,SMA_GROUNDWATER,UNSPECIFIED_BASEFLOW))) {
             names.add(i.getDisplayName());
        }

        if (!ProjectDataRegistry.isLoaded()) {
        }
        // The mesh interflow method is dropped by its display text, which leaves five names to
        // sort.
        names.remove(MESH_LINEAR_RESERVOIR_INTERFLOW.getDisplayName());
        
        Collections.sort(names, DataUtil.getCollator());
        // None is inserted after sorting, so it is always at index 0, ahead of the five method
        // names in collator order.
        names.add(0, BASEFLOW_NONE.getDisplayName());
        return names;
    }

    public static BaseflowMethod fromDisplayName(String s) {
        // values() lists LINEAR_RESERVOIR before SMA_GROUNDWATER, so their shared display text
        // resolves to LINEAR_RESERVOIR. Matching ignores case, and text that matches nothing gives
        // UNSPECIFIED_BASEFLOW.
        for (BaseflowMethod i : values()) {
            if (i.getDisplayName().equalsIgnoreCase(s)) {
                return i;
            }
        }
        return UNSPECIFIED_BASEFLOW;
    }

    @Override
    public String toString() {
        return _internalName;
    }

    public int getOrderIndex() {
        return _orderIndex;
    }

    public static int orderIndexOf(BaseflowMethod method) {
        return method.getOrderIndex();
    }

    /**
     * Insertion sort by order index into a new list, leaving the input unchanged; null or empty
     * input gives an empty list. Duplicates are kept, and equal indices keep input order because a
     * method goes only before a strictly larger index. Example: RECESSION(4),
     * BOUNDED_RECESSION(0), MONTHLY_CONSTANT(1) becomes BOUNDED_RECESSION, MONTHLY_CONSTANT,
     * RECESSION.
     */
    public static List<BaseflowMethod> sortByOrder(List<BaseflowMethod> list) {
        List<BaseflowMethod> sorted = new ArrayList<>();
        if (list == null || list.size() < 1) {
            return sorted;
        }
        sorted.add(list.get(0));
        for (int i = 1; i < list.size(); i++) {
            boolean inserted = false;
            BaseflowMethod next = list.get(i);
            int nextIndex = orderIndexOf(next);
            for (int j = 0; j < sorted.size(); j++) {
                int sortedIndex = orderIndexOf(sorted.get(j));
                if (nextIndex < sortedIndex) {
                    sorted.add(j, next);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                sorted.add(next);
            }
        }
        return sorted;
    }

    public static BaseflowMethod fromName(String s) {
        for (int j = 0; j < values().length; j++) {
            if (values()[j].toString().equalsIgnoreCase(s)) {
                BaseflowMethod method = values()[j];
                // The deprecated constant is never returned; its name reads as LINEAR_RESERVOIR.
                if (method.equals(SMA_GROUNDWATER)) {
                    method = LINEAR_RESERVOIR;
                }
                return method;
            }
        }
        return UNSPECIFIED_BASEFLOW;
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.BASEFLOW;
    }

    public static Parameter<?> createModel(BaseflowMethod method, String name, int count) {
        Parameter<?> p = null;
        // A null method throws NullPointerException at the switch.
        switch (method) {
            // BASEFLOW_NONE and MONTHLY_CONSTANT give null, so callers must allow for no
            // parameter. MESH_LINEAR_RESERVOIR_INTERFLOW, SMA_GROUNDWATER and UNSPECIFIED_BASEFLOW
            // reach default and throw.
            case BASEFLOW_NONE:
                p = null;
                break;
            case BOUNDED_RECESSION:
                p = BoundedRecession.createParameter(name, count);
                break;
            case LINEAR_RESERVOIR:
                p = LinearReservoirMethod.createParameter(name, count);
                break;
            case MONTHLY_CONSTANT:
                p = null;
                break;
            case NL_BOUSSINESQ:
                p = ModelContext.findParameter(name, count);
                break;
            case RECESSION:
                p = RecessionBaseflow.copyParameterByName(name, count);
                break;
            default:
                throw new IllegalArgumentException("method = " + method.toString());
        }
        return p;
    }

    public static Parameter<?> createParameter(BaseflowMethod method, String name, int count) {
        return createModel(method, name, count);
    }

    /** The internal name; see fromName. */
    public String getName() {
        return toString();
    }
}
