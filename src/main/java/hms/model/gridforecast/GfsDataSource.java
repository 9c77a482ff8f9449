/*
 * A single shared forecast source covering the whole globe, naming the service's precipitation and
 * temperature variables.
 */
package hms.model.gridforecast;

import org.locationtech.jts.geom.Envelope;

/**
 * The Global Forecast System forecast, worldwide, 384 hours ahead.
 */
public final class GfsDataSource extends ForecastDataSource {
    private static final GfsDataSource INSTANCE = new GfsDataSource();

    private GfsDataSource() {
        // Not an analysis, so the importer requests from now to 384 hours later.
        super("GFS", "https://thredds.ucar.edu/thredds/ncss/grib/NCEP/GFS/Global_0p25deg/Best?",
              new Envelope(-180.0, 180.0, -90.0, 90.0), false, 384,
              "Total_precipitation_surface_Mixed_intervals_Accumulation",
              "Temperature_height_above_ground");
    }

    public static GfsDataSource getInstance() {
        return INSTANCE;
    }
}
