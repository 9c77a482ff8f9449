package hms.model.met.windspeed;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Vector;

/**
 * Wind speed methods: the first string is the keyword stored in files, the second the message key
 * for the display name.
 */
public enum WindSpeedMethod implements ModelMethod {
	GAGE_WIND("Gage", "GageWindSpeed_Name"),
	GRID_WIND("Grid", "GridWindSpeed_Name"),
	NO_WIND("None", "NoWindSpeed_Name"),
	INTERPOLATED_WIND("Interpolated", "InterpolatedWindSpeed_Name"),
	UNDEFINED_WIND("Undefined", "Undefined");

	private String _string;
	private String _displayStringKey;

	@Override
	public String toString() {
		return _string;
	}

	/**
	 * Construct an enum value
	 *
	 * @param originalValue
	 */
	private WindSpeedMethod(String originalValue, String displayStringKey) {
		_string = originalValue;
		_displayStringKey = displayStringKey;
	}

	/**
	 * Construct an enum value from a string.
	 *
	 *
	 * @param s the string to construct a value from.
	 * @return the enum value created from the string. Returns UNDEFINED_WIND if
	 *         no enum can be found for the string
	 */
	public static WindSpeedMethod fromString(String s) {
		for (WindSpeedMethod item : WindSpeedMethod.values()) {
			// Matching ignores case and uses the file keyword, not the display name.
			if (item._string.equalsIgnoreCase(s)) {
				return item;
			}
		}
		return UNDEFINED_WIND;
	}

	/**
	 * Get a list of strings for displaying on the GraphicalUI
	 *
	 * @return a list of method names
	 */
	public static Vector<String> getSelectableMethods() {
		Vector<String> methods = new Vector<String>(WindSpeedMethod.values().length);
		// NO_WIND and UNDEFINED_WIND are left out of the sorted list, and NO_WIND is then put
		// first so "None" always leads the choices.
		for (WindSpeedMethod item : EnumSet.complementOf(EnumSet.of(NO_WIND, UNDEFINED_WIND))) {
			methods.add(item.getDisplayName());
		}
		if (!ProjectDataRegistry.isLoaded()) {
		}
		Collections.sort(methods, DataUtil.getNameComparator());
		methods.add(0, NO_WIND.getDisplayName());
		return methods;
	}

	@Override
	public String getDisplayName() {
		// Display names are looked up from messages on each call, so they follow the current
		// locale.
		return Messages.getMessage(_displayStringKey);
	}

	@Override
	public MethodCategory getCategory() {
		return MethodCategory.WIND_SPEED;
	}

}
