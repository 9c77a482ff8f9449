/*
 * Table indexed by CwmsHmsMode ordinal that gives FORECAST_MANAGER 1, CURRENT_FORECAST 2,
 * CURRENT_ZONE_CONFIGURATION 3 and ZONE_CONFIG_MANAGER 4; the slot of any other mode stays 0.
 */
package hms;

import wcds.hms.server.CwmsHmsMode;

/**
 * Maps {@link CwmsHmsMode} values to switch indexes.
 */
class CwmsModeSwitchMap {
	static final int[] $SwitchMap$wcds$hms$server$CwmsHmsMode = new int[CwmsHmsMode.values().length];

	static {
		// Each entry has its own try, so a constant missing at run time throws NoSuchFieldError
		// only for that entry, and the other entries are still filled.
		try {
			$SwitchMap$wcds$hms$server$CwmsHmsMode[CwmsHmsMode.FORECAST_MANAGER.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$wcds$hms$server$CwmsHmsMode[CwmsHmsMode.CURRENT_FORECAST.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$wcds$hms$server$CwmsHmsMode[CwmsHmsMode.CURRENT_ZONE_CONFIGURATION.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$wcds$hms$server$CwmsHmsMode[CwmsHmsMode.ZONE_CONFIG_MANAGER.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}
}
