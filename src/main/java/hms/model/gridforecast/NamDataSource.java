/*
 * Holds one forecast source's fixed settings in a single shared object, reached only through
 * getInstance since the constructor is private.
 */
package hms.model.gridforecast;

import org.locationtech.jts.geom.Envelope;

/**
 * The North American Mesoscale forecast over the conterminous United States, 84 hours ahead.
 */
public final class NamDataSource extends ForecastDataSource {
    /**
     * Made eagerly at class load, so every caller of getInstance shares this object.
     */
    private static final NamDataSource INSTANCE = new NamDataSource();

    private NamDataSource() {
        // The Envelope arguments are x1, x2, y1, y2: longitude -152.9 to -49.4, latitude 12.2 to
        // 61.2.
        super("NAM", "https://thredds.ucar.edu/thredds/ncss/grib/NCEP/NAM/CONUS_12km/Best?",
              new Envelope(-152.9, -49.4, 12.2, 61.2), false, 84,
              "Total_precipitation_surface_Mixed_intervals_Accumulation",
              "Temperature_height_above_ground");
    }

    public static NamDataSource getInstance() {
        return INSTANCE;
    }
}
