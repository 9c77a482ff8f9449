/*
 * Links each reservoir table kind to a message key and a paired-data type. Two reverse lookups
 * scan the constants in declaration order and fall back to UNSPECIFIED when nothing matches.
 */
package hms.model.basin.reservoir;

import hms.Messages;
import hms.model.data.PairedDataType;

public enum ReservoirTableType {
	STORAGE_DISCHARGE("ElementReservoir_Primary_SO", PairedDataType.STORAGE_OUTFLOW_TABLE),
	ELEVATION_STORAGE("ElementReservoir_Primary_ES", PairedDataType.ELEVATION_STORAGE_TABLE),
	ELEVATION_DISCHARGE("ElementReservoir_Primary_EO", PairedDataType.STAGE_FLOW_TABLE),
	ELEVATION_AREA("ElementReservoir_Primary_EA", PairedDataType.ELEVATION_AREA_TABLE),
	UNSPECIFIED("", PairedDataType.UNKNOWN_PD);
		
	private final String displayKey;
	private final PairedDataType pdType;
	
	private ReservoirTableType(String key, PairedDataType pdType) {
		this.displayKey = key;
		this.pdType = pdType;
	}
	
	public String getDisplayKey() {
		// The key is resolved through Messages on every call, so lookups by display key compare
		// against the resolved text.
		return Messages.getString(this.displayKey);
	}
	
	public PairedDataType getPdType() {
		return this.pdType;
	}

	public static ReservoirTableType fromDisplayKey(String displayKey) {
		for(ReservoirTableType e : values()) {
			// The match ignores case, and the first matching constant wins.
			if(e.getDisplayKey().equalsIgnoreCase(displayKey)) {
				return e;
			}
		}
		
		// Any text that matches no resolved key maps to UNSPECIFIED.
		return UNSPECIFIED;
	}
	
	public static ReservoirTableType fromPdType(PairedDataType pdType) {
		for(ReservoirTableType e : values()) {
			// UNKNOWN_PD maps to UNSPECIFIED, since that constant carries it.
			if(e.getPdType().equals(pdType)) {
				return e;
			}
		}

		return UNSPECIFIED;
	}
}
