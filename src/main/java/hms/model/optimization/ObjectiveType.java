package hms.model.optimization;

import hms.Messages;

/**
 * The enumeration ObjectiveType defines the valid models calibration
 * objectives.
 */
public enum ObjectiveType {
	/**
	 * This is the discharge error metric.
	 */
	FLOW_ERROR("Flow Error", "ObjectiveType_FlowError"),

	/**
	 * This is the snow water equivalent error metric.
	 */
	SWE_ERROR("SWE Error", "ObjectiveType_SWEError"),

	/**
	 * This is the discharge volume metric.
	 */
	FLOW_VOLUME("Flow Volume", "ObjectiveType_FlowVolume"),

	/**
	 * This is the discharge peak value metric.
	 */
	PEAK_FLOW("Peak Flow", "ObjectiveType_PeakFlow"),

	/**
	 * This is the stage peak value metric.
	 */
	PEAK_STAGE("Peak Stage", "ObjectiveType_PeakStage"),

	/**
	 * This is the precipitation volume metric.
	 */
	PRECIPITATION_TOTAL("Total Precipitation", "ObjectiveType_PrecipitationTotal"),

	/**
	 * This is an undefined metric, returned for names that match no other
	 * ObjectiveType.
	 */
	UNDEFINED("Undefined", "");

	/**
	 * The internal name of this ObjectiveType.
	 */
	private String _internalName;

	/**
	 * The string table key of the display name of this ObjectiveType.
	 */
	private String _displayStringKey;

	/**
	 * Creates an ObjectiveType according to the supplied parameters.
	 * 
	 * @param internalName
	 *            the display and internal name
	 * @param displayStringKey
	 *            the string table key for the display string
	 */
	private ObjectiveType(String internalName, String displayStringKey) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}

	/**
	 * Returns the internationalized display name of this ObjectiveType.
	 * 
	 * @return the display name
	 */
	public String getDisplayName() {
		return Messages.getString(_displayStringKey);
	}

	/**
	 * Returns the internal name of this ObjectiveType.
	 * 
	 * @return the internal name
	 */
	@Override
	public String toString() {
		return _internalName;
	}

	/**
	 * Returns the ObjectiveType identified by the supplied string or
	 * UNDEFINED if the string does not identify an ObjectiveType.
	 * 
	 * @param name
	 *            the name of the ObjectiveType
	 * @return the named ObjectiveType or UNDEFINED
	 */
	public static ObjectiveType fromInternalName(String name) {
		ObjectiveType values[] = ObjectiveType.values();
		for (int i = 0; i < values.length; ++i) {
			if (values[i].toString().equalsIgnoreCase(name)) {
				return values[i];
			}
		}
		return ObjectiveType.UNDEFINED;
	}
}
