/*
 * Lists the parameters of the MetSim precipitation method. Each constant pairs an internal name,
 * used as its key, with a message key for its display label. Labels come from Messages, getUnit
 * ties every constant to METSIM_PRECIP, and getIndex always returns 0.
 */
package hms.model.met.gridded;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum PrecipParameter2 implements Descriptor {
	
	PRECIPITATION_GRID("Grid Name","Grid_GridName_L"),
	STORM_TIME_TO_PEAK("Storm Time to Peak","MetSimPrecip_StormTimeToPeak_L"),
	STORM_DURATION("Storm Duration","MetSimPrecip_StormDuration_L"),
	STORM_TIME_TO_PEAK_PATTERN("Storm Time to Peak Pattern","MetSimPrecip_StormTimeToPeak_Fixed_L"),
	STORM_DURATION_PATTERN("Storm Duration Pattern","MetSimPrecip_StormDuration_Fixed_L"),
	
	// Gridded input for storm characteristics.
	STORM_TIME_TO_PEAK_GRID(
		"Storm Time to Peak Grid", "MetSimPrecip_StormTimeToPeak_Fixed_L"),
	STORM_DURATION_GRID(
		"Storm Duration Grid", "MetSimPrecip_StormDuration_Fixed_L"),
	UNDEFINED("Undefined","UndefinedParameterKey");

	private final String internalName;
	private final String displayStringKey;
	
	private PrecipParameter2(String internalName, String displayStringKey) {
		this.internalName = internalName;
		this.displayStringKey = displayStringKey;
	}
	
	@Override
	public String getKey() {
		return internalName;
	}
	
	public String getLocalizedName() {
		return FileUtil.removeSpaces(internalName);
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public String getLabel(boolean qualified) {
		// A qualified label is prefixed with the method's display name and a dash.
		String temp = qualified ? Messages.getText("MetSimPrecip_Name") + " - " : "";
		return temp.concat(Messages.getText(displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return PrecipMethodType.METSIM_PRECIP;
	}
	
	/**
	 * Matches the given name, ignoring case, against each constant's getLocalizedName form.
	 */
	public static PrecipParameter2 fromLocalizedName(String name) {
		for (PrecipParameter2 t: values()) {
			if (t.getLocalizedName().equalsIgnoreCase(name)) {
				return t;
			}

		}
		// A name that matches no constant maps to UNDEFINED rather than null.
		return UNDEFINED;
	}
}
