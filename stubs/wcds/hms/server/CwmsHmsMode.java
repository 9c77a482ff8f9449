// Stand-in for wcds.hms.server.CwmsHmsMode (outside library, not served): the views the forecast host can ask the program to open.
package wcds.hms.server;

public enum CwmsHmsMode {
    FORECAST_MANAGER, CURRENT_FORECAST, CURRENT_ZONE_CONFIGURATION, ZONE_CONFIG_MANAGER
}
