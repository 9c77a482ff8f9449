/*
 * Enumerates reservoir table layouts, each pairing a stored name with a message key for its
 * localized label. fromString and fromDisplayName find a constant by stored name or label,
 * ignoring case, and fall back to UNSPECIFIED_TABLE. getRelatedDataTypes names the paired tables a
 * layout combines.
 */
package hms.model.basin.reservoir;

import hms.Messages;

import java.util.Collections;
import java.util.Set;

public enum TableType
{
	STORAGE_OUTFLOW("Storage-Outflow", "ElementReservoir_Store_SO"),
    ELEVATION_STORAGE_OUTFLOW("Elevation-Storage-Outflow", "ElementReservoir_Store_ESO"),
    ELEVATION_STORAGE_AREA_OUTFLOW("Elevation-Storage-Area-Outflow", "ElementReservoir_Store_ESAO"),
    ELEVATION_AREA_OUTFLOW("Elevation-Area-Outflow", "ElementReservoir_Store_EAO"),
    ELEVATION_STORAGE("Elevation-Storage", "ElementReservoir_Store_ES"),
    ELEVATION_STORAGE_AREA("Elevation-Storage-Area", "ElementReservoir_Store_ESA"),
    ELEVATION_AREA("Elevation-Area", "ElementReservoir_Store_EA"),
    UNSPECIFIED_TABLE("Unspecified", "");
    
    private final String internalName; 
	private final String displayKey;
    
	TableType(final String internalName, final String displayKey) {
		this.internalName = internalName;
		this.displayKey = displayKey;
	}
	
	@Override
	public String toString() {
		return internalName;
	}
	
	/**
	 * Only the stored name is matched: "elevation-storage" finds ELEVATION_STORAGE, but the
	 * constant name "ELEVATION_STORAGE" finds nothing.
	 */
	public static TableType fromString(final String internalName) {
		for (TableType type : TableType.values()) 
			if (type.toString().equalsIgnoreCase(internalName))
				return type;
		return UNSPECIFIED_TABLE;
	}
	
	public String getDisplayName() {
		return Messages.getString(displayKey);
	}
	
	public static TableType fromDisplayName(final String displayName) {
		for (TableType type : TableType.values()) 
			if (type.getDisplayName().equalsIgnoreCase(displayName))
				return type;
		return UNSPECIFIED_TABLE;
	}
	
	public Set<ReservoirTableType> getRelatedDataTypes() {
		// Only three layouts map to a pair; every other constant, STORAGE_OUTFLOW included, gets
		// an empty set, and Set.of results cannot be modified.
		switch(this) {
		case ELEVATION_STORAGE_OUTFLOW:
		case ELEVATION_STORAGE_AREA_OUTFLOW:
			return Set.of(ReservoirTableType.STORAGE_DISCHARGE, ReservoirTableType.ELEVATION_STORAGE);
		case ELEVATION_AREA_OUTFLOW:
			return Set.of(ReservoirTableType.ELEVATION_DISCHARGE, ReservoirTableType.ELEVATION_AREA);
		}
		return Collections.emptySet();
	}
}
