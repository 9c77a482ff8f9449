package hms.model.gridforecast;

import org.locationtech.jts.geom.Envelope;

/**
 * The Real-Time Mesoscale Analysis over the conterminous United States: hourly analyses, so it
 * gives the hours before now (the look-back).
 */
public final class RtmaDataSource extends ForecastDataSource {
    private static final RtmaDataSource INSTANCE = new RtmaDataSource();

    private RtmaDataSource() {
        super("RTMA", "https://thredds.ucar.edu/thredds/ncss/grib/NCEP/RTMA/CONUS_2p5km/Best?",
              new Envelope(-134.1, -60.9, 19.2, 57.1), true, 0,
              "Total_precipitation_Forecast_altitude_above_msl_1_Hour_Accumulation",
              "Temperature_Analysis_height_above_ground");
    }

    public static RtmaDataSource getInstance() {
        return INSTANCE;
    }
}
