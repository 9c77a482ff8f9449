package hms.model.met.temperature;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.EnumSet;
import java.util.Vector;

/**
 * {@code AirTemperatureType}'s are an attribute of each implementation of {@link AirTemperatureMethod}, and is used to
 * identify precisely which implementation is being used. For example, if a {@code GriddedTemperatureComponent} is
 * instantiated, the {@link GriddedTemperatureComponent#getTemperatureType()} method will return the enum
 * named {@link #GRID_TEMPERATURE}.
 */
public enum AirTemperatureType implements ModelMethod {
	GAGE_TEMPERATURE("Gage", "GageAirTemperature_Name"),
	GRID_TEMPERATURE("Grid", "GridAirTemperature_Name"),
	METSIM_TEMPERATURE("MetSim Temperature", "MetSimAirTemperature_Name"),
	INTERPOLATED_TEMPERATURE("Interpolated", "InterpolatedAirTemperature_Name"),
	NO_TEMPERATURE("None", "NoAirTemperature_Name"),
	UNDEFINED_TEMPERATURE("Undefined", "Undefined");

	private final String string;
	private final String displayStringKey;

	/**
	 * Instantiate a new {@code AirTemperatureType}.
	 *
	 * @param string the string to associate with this enum
	 * @param displayStringKey the key used to find the display String
	 */
	AirTemperatureType(String string, String displayStringKey) {
		this.string = string;
		this.displayStringKey = displayStringKey;
	}

	/**
	 * Get the internal string of the {@code AirTemperatureType} enum.
	 *
	 * @return the internal string of the {@code AirTemperatureType} enum
	 */
	@Override
	public String toString() {
		return string;
	}

	/**
	 * Search {@link #values()} for one with a matching {@code toString}. If no match is found,
	 * {@code UNDEFINED_TEMPERATURE} is returned.
	 *
	 * @param toStringVal the {@code toString} val to search for
	 * @return an enum matching the passed {@code toString} value
	 */
	public static AirTemperatureType fromInternalName(String toStringVal) {
		for (AirTemperatureType type : AirTemperatureType.values()) {
			if (type.string.equalsIgnoreCase(toStringVal))
				return type;
		}
		return AirTemperatureType.UNDEFINED_TEMPERATURE;
	}

	/**
	 * @return the display names of the temperature methods that can be chosen
	 */
	public static Vector<String> getDisplayNames() {
		return getChoices();
	}

	/**
	 * Return a {@code Vector<>} of all available {@code AirTemperatureTypes} as Strings.
	 *
	 * @return a {@code Vector<>} of all available {@code hms.model.met.temperature.AirTemperatureType} as Strings
	 */
	public static Vector<String> getChoices() {
		Vector<String> choiceList = new Vector<>(AirTemperatureType.values().length);
		// don't add no temperature to parameter choice
		EnumSet<AirTemperatureType> allTypes = EnumSet.complementOf(EnumSet.of(NO_TEMPERATURE, UNDEFINED_TEMPERATURE));
		for (AirTemperatureType type : allTypes) {
			choiceList.add(type.getDisplayName());
		}
		if (!ProjectDataRegistry.isLoaded()) {
		}
		// sort methods
		choiceList.sort(DataUtil.getDisplayNameComparator());
		// add No temperature choice after sorting
		choiceList.add(0, NO_TEMPERATURE.getDisplayName());
		return choiceList;
	}

	/**
	 * Get the display name for use in output.
	 * <p>
	 * The display name should be I18N, but the internal toString value should not be. This
	 * functionality is useful so we write the same value to the RUN regardless of language, but
	 * still have an I18N methods in our display output.
	 *
	 * @return the I18N method name
	 */
	@Override
	public String getDisplayName() {
		return Messages.getString(displayStringKey);
	}

	/**
	 * Search {@link #values()} for one with a matching {@code displayName}. If no match is found,
	 * {@code UNDEFINED_TEMPERATURE} is returned.
	 *
	 * @param name the {@code displayName} value to search for
	 * @return an enum matching the passed {@code displayName} value
	 */
	public static AirTemperatureType fromDisplayName(String name) {
		for (AirTemperatureType type : AirTemperatureType.values()) {
			if (name.equalsIgnoreCase(Messages.getString(type.displayStringKey)))
				return type;
		}
		return AirTemperatureType.UNDEFINED_TEMPERATURE;
	}

	@Override
	public MethodCategory getCategory() {
		return MethodCategory.AIR_TEMPERATURE;
	}

	public static Parameter<?> createParameter(AirTemperatureType type, String modelName, int maxIndex) {
		Parameter<?> result;
		if (type == METSIM_TEMPERATURE)
			result = MetSimTemperature2.fromName(modelName, maxIndex);
		else
			throw new IllegalArgumentException("method = " + type.toString());
		return result;
	}
}
