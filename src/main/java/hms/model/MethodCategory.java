/*
 * Enumerates model-method categories, each carrying an internal name returned by toString, a
 * message-bundle key for its display name and an order index. fromName maps text back to a
 * category by internal name, and ModelMethodFactory switches on these constants to pick the method
 * and parameter factories.
 */
package hms.model;

import hms.Messages;

/**
 * Categories of model methods, each with an internal name, a display string key and an order index.
 */
public enum MethodCategory {
	AIR_TEMPERATURE("Air Temperature", "MethodCategory_AirTemperature", 2), 
	ATMOSPHERIC_PRESSURE("Air Pressure", "MethodCategory_AirPressure", 4),
	BASEFLOW("Baseflow", "MethodCategory_Baseflow", 17),
	BLENDING("Blending", "MethodCategory_Blending", 51),
	CANOPY("Canopy", "MethodCategory_Canopy", 12),
	CHANNEL_LOSS_GAIN("Channel Loss/Gain", "MethodCategory_ChannelLossGain", 32),
	CHANNEL_ROUTE("Channel Route", "MethodCategory_ChannelRoute", 31),
	CLOUD_COVER("Cloud Cover", "MethodCategory_CloudCover", 5),
	CONTROL_STRUCTURE("Control Structure", "MethodCategory_ControlStructure", 44),
	COMPUTE_SPEC("Compute Specification", "MethodCategory_ComputeSpec", 0),
	DEWPOINT("Dewpoint", "MethodCategory_Dewpoint", 3),
	DISCRETIZATION("Discretization", "MethodCategory_Discretization", 61),
	DIVERSION("Diversion", "MethodCategory_Diversion", 21),
	EROSION("Erosion", "MethodCategory_Erosion", 9),
	/**
	 * Order values are not unique: EROSION and EVAPOTRANSPIRATION share 9, and DISCRETIZATION and
	 * SEDIMENT_ROUTE share 61, so getOrder alone leaves ties.
	 */
	EVAPOTRANSPIRATION("Evapotranspiration", "MethodCategory_Evapotranspiration", 9),
	LONGWAVE_RADIATION("Longwave Radiation","MethodCategory_LongwaveRadiation", 6),
	LOSS_RATE("Loss Rate", "MethodCategory_LossRate", 15),
	PRECIP("Precip", "MethodCategory_Precip", 1),
	RESERVOIR("Reservoir", "MethodCategory_Reservoir", 41),
	SHORTWAVE_RADIATION("Shortgwave Radiation","MethodCategory_ShortwaveRadiation", 7),
	SEDIMENT_ROUTE("Sediment Route", "MethodCategory_SedimentRoute", 61),
	SNOW("Snow", "MethodCategory_Snow", 13),
	SURFACE("Surface", "MethodCategory_Surface", 14),
	TRANSFORM("Transform", "MethodCategory_Transform", 16), 
	WIND_SPEED("Wind Speed", "MethodCategory_WindSpeed", 8),
	/**
	 * UNDEFINED uses -1 as its order and is the fallback for fromName.
	 */
	UNDEFINED("Undefined", "Undefined", -1)
	;

	private final String _internalName;
	private final String _displayStringKey;
	private final int _orderIndex;

	MethodCategory(String name, String BundleKey, int order) {
		_internalName = name;
		_displayStringKey = BundleKey;
		_orderIndex = order;
		return;
	}
	public int getOrder() {
		return this._orderIndex;
	}

	public String getDisplayName() {
		return Messages.getString(_displayStringKey);
	}
	
	/**
	 * Matches against the internal name, ignoring case, not the constant name: "channel loss/gain"
	 * gives CHANNEL_LOSS_GAIN, while "CHANNEL_LOSS_GAIN" and null give UNDEFINED.
	 */
	public static MethodCategory fromName(String name) {
		for (MethodCategory item : values()) {
			if (item.toString().equalsIgnoreCase(name)) {
				return item;
			}
		}
		return UNDEFINED;
	}
	
	@Override
	public String toString() {
		return _internalName;
	}

}
