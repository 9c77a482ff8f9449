/*
 * Keeps a bounding box of points, using -Float.MAX_VALUE in every field as the mark of an unset
 * extent.
 */
package hms.map.view;

import java.util.logging.Logger;

public class GeoExtent {
    private static Logger logger = Logger.getLogger(GeoExtent.class.getName());


    private double maxX = -Float.MAX_VALUE;


    private double maxY = -Float.MAX_VALUE;


    private double minX = -Float.MAX_VALUE;


    private double minY = -Float.MAX_VALUE;


    public GeoExtent() {

    }


    public boolean isValid() {
        boolean valid = false;

        // The extent counts as valid only when none of the four bounds still holds the marker.
        if ((maxX != -Float.MAX_VALUE) && (maxY != -Float.MAX_VALUE) && (minX != -Float.MAX_VALUE) && (minY != -Float.MAX_VALUE)) {
            valid = true;
        }

        return valid;
    }


    public void set(double maxX, double maxY, double minX, double minY) {
        this.maxX = maxX;
        this.maxY = maxY;
        this.minX = minX;
        this.minY = minY;
    }


    /**
     * The first point on an invalid extent sets all four bounds. For example, (3, 4) gives x in
     * 3..3 and y in 4..4; then (1, 6) sets minX to 1 and maxY to 6. Because of the else-if, each
     * point can move at most one bound per axis.
     */
    public void extend(double x, double y) {
        if (isValid()) {
            if (x > maxX) {
                maxX = x;
            } else if (x < minX) {
                minX = x;
            }

            if (y > maxY) {
                maxY = y;
            } else if (y < minY) {
                minY = y;
            }
        } else {
            maxX = x;
            minX = x;
            maxY = y;
            minY = y;
        }
    }


    public double getMaxX() {
        return maxX;
    }


    public double getMaxY() {
        return maxY;
    }


    public double getMinX() {
        return minX;
    }


    public double getMinY() {
        return minY;
    }
}
