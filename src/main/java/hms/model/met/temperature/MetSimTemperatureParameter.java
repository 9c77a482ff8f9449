package hms.model.met.temperature;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum MetSimTemperatureParameter implements Descriptor {



	/** Temporal disaggregation method. */
	TEMPORAL_DISAGGREGATION_METHOD("Temporal Disaggregation Method", "MetSimTemperature_Disagg_Method_Name"),

	/** Daily minimum temperature grid name. */
	MIN_TEMPERATURE_GRID("Daily Min Temperature Grid Name", "MetSimTemperature_MinTemperatureGrid_Name_L"),

	/** Daily maximum temperature grid name. */
	MAX_TEMPERATURE_GRID("Daily Max Temperature Grid Name", "MetSimTemperature_MaxTemperatureGrid_Name_L"),

	/** time of maximum daily temperature method. */
	TIME_OF_MAX_DAILY_TEMPERATURE_METHOD("Time of Max Daily Temperature Method",
			"MetSimTemperature_TimeOfMaxDailyTemperature_Method_Name"),

	/** Time of maximum daily temperature. */
	TIME_OF_MAX_DAILY_TEMPERATURE("Time of Max Daily Temperature", "MetSimTemperature_TimeOfMaxDailyTemperature_L"),

	/** Name of the time of maximum daily temperature pattern. */
	TIME_OF_MAX_DAILY_TEMPERATURE_PATTERN("Time of Max Daily Temperature Pattern Name",
			"MetSimTemperature_TimeOfMaxDailyTemperature_PatternName"),

	/** Indicates 'undefined'. */
	UNDEFINED("Undefined", "UndefinedParameterKey");

	/**
	 * Get the parameter identifier.
	 */
	@Override
	public String getKey() {
		// The key is the raw internal name, while getInternalName returns it passed through
		// FileUtil.sanitize.
		return internalName;
	}

	// ***** Fields *****

	/**
	 * The internal name.
	 */
	private final String internalName;

	/**
	 * The display string key.
	 */
	private final String displayStringKey;

	// ***** Constructors *****

	/**
	 * Create the specified parameter.
	 *
	 * @param name the internal parameter name
	 * @param key  the display string key
	 */
	MetSimTemperatureParameter(String name, String key) {
		this.internalName = name;
		this.displayStringKey = key;
	}

	public String getInternalName() {
		// Names are sanitized here, so fromInternalName compares with the sanitized form, not the
		// raw text.
		return FileUtil.sanitize(internalName);
	}

	@Override
	public int getIndex() {
		// All values report index 0.
		return 0;
	}

	/**
	 * Return the GUI label for this parameter.
	 *
	 * @param verbose true to include classification name and separator
	 */
	@Override
	public String getLabel(boolean verbose) {
		// Verbose labels add the MetSim temperature name and " - " before the parameter label.
		String prefix = (verbose) ? (Messages.get("MetSimTemperature_Name") + " - ") : "";
		return prefix.concat(Messages.get(displayStringKey));
	}

	/**
	 * Return the temperature type this parameter is associated with.
	 */
	@Override
	public ModelMethod getUnit() {
		// Every value belongs to the MetSim temperature type.
		return AirTemperatureType.METSIM_TEMPERATURE;
	}

	/**
	 * Convert the specified name to an instance. Normal string capitalization
	 * differences are ignored.
	 *
	 * @param name the name to convert to an instance
	 * @return the corresponding instance, or UNDEFINED if name not recognized
	 */
	public static MetSimTemperatureParameter fromInternalName(String name) {
		// Ignores case and returns UNDEFINED for unknown names; a null name never matches.
		for (MetSimTemperatureParameter parameter : MetSimTemperatureParameter.values()) {
			if (parameter.getInternalName().equalsIgnoreCase(name))
				return parameter;
		}
		return UNDEFINED;
	}

}
