package hms.model.basin.surface;

import hms.Messages;

/**
 * The simple surface method can specify the initial storage depth in mm or the percent of the
 * most shallow storage.
 */
public enum InitMethod {
	/**
	 * Display strings are looked up once, when the enum loads.
	 */
	PERCENT(Messages.getText("USM_Surface_Initial_Method_Percent")), DEPTH(
		Messages.getText("USM_Surface_Initial_Method_Depth"));

	//region Implementation --------------------------------
	private final String displayString;

	InitMethod(final String displayString) {
		this.displayString = displayString;
	}

	//endregion
//------------------------------------------------------------------------------
	public String getDisplayString() {
		return displayString;
	}

	/**
	 * Any unmatched or null value falls back to PERCENT.
	 */
	public static InitMethod fromDisplayString(final String value) {
		for(final InitMethod method : InitMethod.values()) {
			if(method.getDisplayString().equalsIgnoreCase(value)) {
				return method;
			}
		}
		return PERCENT;
	}
//------------------------------------------------------------------------------

	/** The key the surface tables compare against; the display string. */
	public String getKey() {
		return getDisplayString();
	}
}
