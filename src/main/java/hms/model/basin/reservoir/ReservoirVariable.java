/*
 * Variables that can set a reservoir's initial condition. Each pairs an internal name returned by
 * toString with a message key for its display name; variablesFor picks the ones a given table type
 * and routing method can support.
 */
package hms.model.basin.reservoir;

import hms.Messages;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum ReservoirVariable {
    STORAGE("Storage","ElementReservoir_InitS_L"),
    ELEVATION("Elevation","ElementReservoir_InitE_L"),
    OUTFLOW("Outflow","ElementReservoir_InitQ_L"),
    OUTFLOW_EQUALS_INFLOW("Outflow equals Inflow","ElementReservoir_InOut_L"),
    UNSPECIFIED_VARIABLE("Unspecified",""); 
    
    private final String internalName;
    private final String displayKey;
    
    private ReservoirVariable(String internalName,String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }
    
    public String toString() {
        return internalName;
    }
    
    public String getDisplayName() {
        return Messages.getString(displayKey);
    }
    
    /**
     * Returns the first constant whose localized name matches ignoring case, or
     * UNSPECIFIED_VARIABLE when none does.
     */
    public static ReservoirVariable fromDisplayName(final String name) {
        return Arrays.stream(ReservoirVariable.values())
                .filter( var -> var.getDisplayName().equalsIgnoreCase(name) )
                .findFirst()
                .orElse(UNSPECIFIED_VARIABLE);
    }
    
    /**
     * Offers each of elevation, storage and outflow only when the table type names that column,
     * plus outflow-equals-inflow for any method other than specified outflow. E.g. STORAGE_OUTFLOW
     * with MODIFIED_PULS gives STORAGE, OUTFLOW and OUTFLOW_EQUALS_INFLOW; ELEVATION_AREA with
     * SPECIFIED_OUTFLOW gives only ELEVATION. The type must not be null, while a null method
     * counts as not specified outflow.
     */
    public static Set<ReservoirVariable> variablesFor(TableType type, RouteMethod method) {
        Set<ReservoirVariable> set = new HashSet<>();
        boolean hasElevStor = type.equals(TableType.ELEVATION_STORAGE);
        boolean hasElevArea = type.equals(TableType.ELEVATION_AREA);
        boolean hasStorOut = type.equals(TableType.STORAGE_OUTFLOW);
        boolean hasElevStorOut = type.equals(TableType.ELEVATION_STORAGE_OUTFLOW);
        boolean hasElevStorArea = type.equals(TableType.ELEVATION_STORAGE_AREA);
        boolean hasElevAreaOut = type.equals(TableType.ELEVATION_AREA_OUTFLOW);
        boolean hasElevStorAreaOut = type.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW);
        
        if( hasElevStorOut || hasElevStorAreaOut || hasElevAreaOut || hasElevStor || hasElevArea || hasElevStorArea ) {
            set.add(ELEVATION);
        }
        
        if( hasStorOut || hasElevStorOut || hasElevStorAreaOut || hasElevStor || hasElevStorArea ) {
            set.add(STORAGE);
        }
        
        if( hasStorOut || hasElevStorOut || hasElevStorAreaOut || hasElevAreaOut ) {
            set.add(OUTFLOW);
        }
        
        if( !RouteMethod.SPECIFIED_OUTFLOW.equals(method) ) {
            set.add(OUTFLOW_EQUALS_INFLOW);
        }
        
        return set;
    }
}
