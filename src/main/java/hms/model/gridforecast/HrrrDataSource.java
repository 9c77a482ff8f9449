/*
 * Describes one gridded forecast source as a single shared object; the private constructor leaves
 * getInstance as the only way to reach it.
 */
package hms.model.gridforecast;

import org.locationtech.jts.geom.Envelope;

/**
 * The High-Resolution Rapid Refresh forecast over the conterminous United States, 18 hours ahead.
 */
public final class HrrrDataSource extends ForecastDataSource {
    /**
     * Built when the class loads, so each getInstance call returns this one object.
     */
    private static final HrrrDataSource INSTANCE = new HrrrDataSource();

    private HrrrDataSource() {
        // JTS Envelope takes x1, x2, y1, y2, so the extent spans longitude -134.1 to -60.9 and
        // latitude 21.1 to 52.6.
        super("HRRR", "https://thredds.ucar.edu/thredds/ncss/grib/NCEP/HRRR/CONUS_2p5km/Best?",
              new Envelope(-134.1, -60.9, 21.1, 52.6), false, 18,
              "Total_precipitation_surface_1_Hour_Accumulation",
              "Temperature_height_above_ground");
    }

    public static HrrrDataSource getInstance() {
        return INSTANCE;
    }
}
