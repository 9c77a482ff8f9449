package hms.model;

import hms.grid.GridDefinition;
import hms.model.basin.definition.BasinInfo;

import org.locationtech.jts.geom.Geometry;

public interface Element2 {

    BasinInfo getBasin();

    /** The basin element the location stands for: the same as getBasin. */
    default BasinInfo getBasinElement() {
        return getBasin();
    }

    default BasinInfo getOwner() {
        return getBasin();
    }

    /** The basin element (by its name) the met code looks its component up with: the same as getBasin. */
    default BasinInfo getId() {
        return getBasin();
    }

    default BasinInfo getSubbasin() {
        return getBasin();
    }

    default BasinInfo getReference() {
        return getBasin();
    }

    /**
     * getBasin() must not return null.
     */
    default boolean isBasinDefined() {
        return getBasin().isNamed();
    }

    /**
     * A null name and an empty name both count as having no name.
     */
    default boolean hasName() {
        return getName() != null && !getName().isEmpty();
    }
    
    double getCanvasX();

    double getCanvasY();

    double getFromCanvasX();

    double getFromCanvasY();
    
    double getLabelY();
    
    /**
     * Checks if the positions are neither NaN nor the missing value marker.
     */
    default boolean isPositionValid() {
        double y = getFromCanvasY();
        double yay = getLabelY();
        return !Double.isNaN(y) && !Double.isNaN(yay)
                && y != -Float.MAX_VALUE && yay != -Float.MAX_VALUE;
    }
    
    Geometry getGeometry();

    boolean isVisible();

    boolean isEditable();

    int[] getVertexIndices(GridDefinition grid);

    String getName();

    /*
     * The same members under the names the element builders and the met code use. An implementation
     * overrides one side; these defaults read the other.
     */
    default BasinInfo getIdentifier() {
        return getBasin();
    }

    default double getCentroidX() {
        return getCanvasX();
    }

    default double getCentroidY() {
        return getCanvasY();
    }

    default double getCentroidZ() {
        return getFromCanvasX();
    }

    default double getLongitude() {
        return getFromCanvasY();
    }

    default double getLatitude() {
        return getLabelY();
    }

    default boolean isGridCell() {
        return isVisible();
    }

    default boolean isOutlet() {
        return isEditable();
    }

    default int[] lookupIndices(GridDefinition grid) {
        return getVertexIndices(grid);
    }

    default int[] getCellIndices(GridDefinition grid) {
        return getVertexIndices(grid);
    }

    /** An area the grids are sampled over: a grid cell, or a subbasin given by its polygon. */
    default boolean isGridded() {
        return isGridCell() || getGeometry() != null && !isPoint();
    }

    /** A location given by a single point. */
    default boolean isPoint() {
        return getGeometry() instanceof org.locationtech.jts.geom.Point;
    }

    default String getDssFileName() {
        return getName();
    }

    /*
     * The location under the names the met, snow and GIS code read it by.
     */

    /** The element's elevation: the Z of its location. */
    default double getElevation() {
        return getCentroidZ();
    }

    /** The elevation the lapse rates are applied from: the same as getElevation. */
    default double getElevationOffset() {
        return getCentroidZ();
    }

    default double getX() {
        return getCentroidX();
    }

    default double getY() {
        return getCentroidY();
    }

    /** The coordinate system (WKT) of the location, kept as the element's DSS file name. */
    default String getWkt() {
        return getDssFileName();
    }

    /** The basin element the location stands for: the same as getBasin. */
    default BasinInfo getLocation() {
        return getBasin();
    }
}
