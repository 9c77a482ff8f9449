/*
 * Averages direct-sun exposure over one day for a terrain grid by sampling sun positions every
 * fifteen minutes of solar time. The latitude of the grid's center sets the sun path, and only
 * samples with the sun above the horizon count toward the average. For each such sample, every
 * cell's slope from central differences is compared with the sun direction, and cells facing away
 * or blocked by higher terrain along the sun line within the search radius add nothing. Each
 * cell's sum is then divided by the number of daylight samples.
 */
package app.terrain.recondition;

import hms.geo.ElevationModel;
import hms.geo.transform.CoordinateTransform;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import tech.units.indriya.unit.Units;

/**
 * Computes, for one day of the year, the mean share of direct sunlight each terrain cell receives
 * between sunrise and sunset: the cosine of the sun's incidence on the cell's slope, zero while the
 * sun is below the horizon or hidden by terrain within the search radius.
 */
public class SunExposureCalculator {

    /** Minutes between sun positions. */
    private static final int STEP_MINUTES = 15;
    private static final double METERS_PER_DEGREE = 111319.49;

    private final FloatGrid terrain;
    private final ElevationModel units;
    private final int day;
    private final Quantity<Length> radius;

    private SunExposureCalculator(Builder b) {
        this.terrain = b.terrain;
        // Elevation units default to meters when none are given.
        this.units = b.units == null ? ElevationModel.METERS : b.units;
        this.day = b.day;
        // The builder's minAltitude quantity is used as the horizontal search radius for shading.
        this.radius = b.minAltitude;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getDay() {
        return day;
    }

    public GridDefinition getGrid() {
        return terrain.getGrid();
    }

    public float getNoDataValue() {
        return terrain.getNoDataValue();
    }

    /** The exposure of every cell, 0 to 1, row by row from the top; no-data cells stay no-data. */
    public float[] compute() {
        GridDefinition grid = terrain.getGrid();
        int cols = grid.getColumns();
        int rows = grid.getRows();
        float[] z = terrain.getBand(1);
        float noData = terrain.getNoDataValue();

        double cx = (grid.getOriginX() + grid.getMaxX()) / 2.0;
        double cy = (grid.getOriginY() + grid.getMaxY()) / 2.0;
        double latitude;
        boolean geographic;
        try (CoordinateTransform ct = CoordinateTransform.builder().from(grid.getCrs()).toGeographic().build()) {
            // An identity transform to geographic coordinates means the grid is already in
            // degrees, so cell sizes are converted below.
            geographic = ct.isIdentity();
            latitude = ct.transform(cx, cy)[1];
        }
        // cell sizes and elevations in meters
        double dx = Math.abs(grid.getCellWidth());
        double dy = Math.abs(grid.getCellHeight());
        if (geographic) {
            // A degree of latitude is taken as a fixed length, while a degree of longitude shrinks
            // with the cosine of the center latitude. Example: at 60 degrees a 0.001 degree column
            // is about 55.7 meters wide.
            dx *= METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude));
            dy *= METERS_PER_DEGREE;
        }
        // Elevations are divided by the unit's conversion factor so they compare with the metric
        // cell sizes.
        double toMeters = 1.0 / units.getConversion();
        double searchMeters = radius == null ? 0.0 : radius.to(Units.METRE).getValue().doubleValue();
        // reach is the number of cell steps the shade test walks; with no radius it is zero and no
        // cell is ever shaded.
        int reach = (int) Math.ceil(searchMeters / Math.min(dx, dy));

        double phi = Math.toRadians(latitude);
        // Solar declination in radians for the day of the year, swinging between about plus and
        // minus 23.45 degrees.
        double decl = Math.toRadians(23.45 * Math.sin(Math.toRadians(360.0 / 365.0 * (284 + day))));

        float[] sum = new float[z.length];
        int steps = 0;
        for (int minute = 0; minute < 24 * 60; minute += STEP_MINUTES) {
            // Hour angle is 15 degrees per hour from solar noon, negative in the morning. Example:
            // minute 540 (9:00) gives -45 degrees.
            double hour = Math.toRadians((minute / 60.0 - 12.0) * 15.0);
            double sinAlt = Math.sin(phi) * Math.sin(decl) + Math.cos(phi) * Math.cos(decl) * Math.cos(hour);
            // Night samples are skipped and not counted in steps, so the average covers daylight
            // samples only.
            if (sinAlt <= 0) {
                continue;
            }
            steps++;
            double alt = Math.asin(sinAlt);
            double cosAz = (Math.sin(decl) - Math.sin(alt) * Math.sin(phi)) / (Math.cos(alt) * Math.cos(phi));
            // acos gives an azimuth from north between 0 and pi, the eastern half; clamping keeps
            // rounding just past plus or minus 1 from producing NaN.
            double az = Math.acos(Math.max(-1.0, Math.min(1.0, cosAz)));
            // Afternoon samples, with a positive hour angle, are mirrored to the western half.
            if (hour > 0) {
                az = 2 * Math.PI - az;
            }
            // unit step toward the sun in cells (east = +column, north = -row)
            double se = Math.sin(az);
            double sn = Math.cos(az);
            double tanAlt = Math.tan(alt);
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    int i = r * cols + c;
                    if (z[i] == noData || Float.isNaN(z[i])) {
                        continue;
                    }
                    double h = z[i] * toMeters;
                    // Central differences over the two neighbors give the slope in meters per
                    // meter; a neighbor off the grid or without data takes the cell's own
                    // elevation, so that side's difference is one-sided but still divided by 2 dx.
                    double dzdx = (elev(z, noData, rows, cols, r, c + 1, z[i]) - elev(z, noData, rows, cols, r, c - 1, z[i])) * toMeters / (2 * dx);
                    // Row r - 1 lies north, so dzdy is the rise toward north.
                    double dzdy = (elev(z, noData, rows, cols, r - 1, c, z[i]) - elev(z, noData, rows, cols, r + 1, c, z[i])) * toMeters / (2 * dy);
                    // surface normal (-dz/dx, -dz/dy, 1) against the sun vector
                    double sunX = Math.cos(alt) * se;
                    double sunY = Math.cos(alt) * sn;
                    // The incidence cosine is the dot product of the unit sun vector with the
                    // normalized surface normal; at or below zero the slope faces away from the
                    // sun.
                    double cosInc = (-dzdx * sunX - dzdy * sunY + sinAlt) / Math.sqrt(dzdx * dzdx + dzdy * dzdy + 1);
                    // The cheap incidence check runs first, so the shading walk happens only for
                    // cells the sun can reach.
                    if (cosInc <= 0 || shaded(z, noData, rows, cols, r, c, h, se, sn, dx, dy, tanAlt, reach, toMeters)) {
                        continue;
                    }
                    sum[i] += (float) cosInc;
                }
            }
        }
        float[] out = new float[z.length];
        for (int i = 0; i < z.length; i++) {
            // No-data cells stay no-data; with no daylight sample, such as a polar night, every
            // other cell gets zero.
            out[i] = (z[i] == noData || Float.isNaN(z[i])) ? noData : (steps == 0 ? 0f : sum[i] / steps);
        }
        return out;
    }

    /**
     * Returns a neighbor's raw elevation in source units, or the fallback when the neighbor is off
     * the grid or holds no data.
     */
    private static double elev(float[] z, float noData, int rows, int cols, int r, int c, double fallback) {
        if (r < 0 || c < 0 || r >= rows || c >= cols) {
            return fallback / 1.0;
        }
        float v = z[r * cols + c];
        return (v == noData || Float.isNaN(v)) ? fallback : v;
    }

    /**
     * Walks up to reach steps from the cell toward the sun, rounding each step to the nearest
     * cell. Leaving the grid ends the walk unshaded, no-data cells are passed over, and the cell
     * is shaded once a sample rises above the sun line from it. Example: 100 meters away with the
     * sun at 30 degrees, a sample must be more than about 57.7 meters higher.
     */
    private static boolean shaded(float[] z, float noData, int rows, int cols, int r, int c, double h,
                                  double se, double sn, double dx, double dy, double tanAlt, int reach, double toMeters) {
        for (int k = 1; k <= reach; k++) {
            int cc = (int) Math.round(c + se * k);
            int rr = (int) Math.round(r - sn * k);
            if (rr < 0 || cc < 0 || rr >= rows || cc >= cols) {
                return false;
            }
            float v = z[rr * cols + cc];
            if (v == noData || Float.isNaN(v)) {
                continue;
            }
            double dist = Math.hypot((cc - c) * dx, (rr - r) * dy);
            if (v * toMeters - h > dist * tanAlt) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private FloatGrid terrain;
        private ElevationModel units;
        private int day;
        private Quantity<Length> minAltitude;

        public Builder terrain(FloatGrid terrain) {
            this.terrain = terrain;
            return this;
        }

        public Builder units(ElevationModel units) {
            this.units = units;
            return this;
        }

        public Builder day(int day) {
            this.day = day;
            return this;
        }

        public Builder minAltitude(Quantity<Length> minAltitude) {
            this.minAltitude = minAltitude;
            return this;
        }

        public SunExposureCalculator build() {
            return new SunExposureCalculator(this);
        }
    }
}
