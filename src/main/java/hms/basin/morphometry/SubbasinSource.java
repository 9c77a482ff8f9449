/*
 * Computes the morphometric results for one subbasin from gridded elevation, flow direction and
 * flow accumulation arrays plus its geometry. The constructor rasterizes the geometry onto the
 * grid as a mask that the calculators share. The longest flowpath, centroid point, centroidal
 * flowpath and 10-85 flowpath are each computed once on first request and cached, later ones built
 * from earlier ones; build combines them with slope, relief, elongation and drainage density
 * calculations into a Subbasin and announces progress to listeners.
 */
package hms.basin.morphometry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.measure.spi.SystemOfUnits;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

import hms.grid.GridDefinition;
import app.raster.mask.GeometryRasterizer;

public class SubbasinSource {
    private final long fid;
    private final String name;
    private final GridDefinition grid;
    /**
     * Elevation and flow direction arrays share one length, as SubbasinSourceBuilder checks; cells
     * are addressed through grid.indexOf.
     */
    private final float[] elevation;
    private final byte[] flowDirection;
    private final byte[] flowAccumulation;
    private final Geometry geometry;
    private final String projection;

    private final SystemOfUnits unitSystem;

    /**
     * Computed once in the constructor from grid, geometry and projection, then passed to the
     * slope, relief, drainage density and tracing calculators.
     */
    private final byte[] basinMask;
    private final PropertyChangeSupport changeSupport;

    /**
     * Each lazily computed field is read once into a local and returned if set; otherwise it is
     * rechecked and computed under the instance lock, so each is computed at most once even with
     * concurrent callers.
     */
    private volatile LongestFlowpath topography;
    private volatile Geometry outline;
    private volatile CentroidalFlowpath stats;
    private volatile Flowpath flowpath;

    SubbasinSource(SubbasinSourceBuilder builder) {
        this.fid = builder.fid;
        this.name = builder.name;
        this.grid = builder.grid;
        this.elevation = builder.elevation;
        this.flowDirection = builder.flowDirection;
        this.flowAccumulation = builder.flowAccumulation;
        this.geometry = builder.geometry;
        this.projection = builder.projection;
        this.unitSystem = builder.unitSystem;
        this.basinMask = GeometryRasterizer.builder()
                                           .setGrid(grid)
                                           .setGeometry(geometry)
                                           .setProjection(projection)
                                           .build()
                                           .rasterize();

        changeSupport = new PropertyChangeSupport(this);
    }

    public static SubbasinSourceBuilder builder() {
        return new SubbasinSourceBuilder();
    }

    /**
     * Calling build triggers every lazy computation that has not yet run; repeated calls reuse the
     * cached flowpaths but rerun the slope, relief, elongation and density calculators.
     */
    public Subbasin build() {
        BasinSlope basinSlope = SlopeCalculator.builder()
                                               .setGridDefinition(grid)
                                               .setMask(basinMask)
                                               .setFlowDirection(flowDirection)
                                               .setElevation(elevation)
                                               .build()
                                               .computeSlope();
        // The relief calculator receives the elevation from getCentroidElevation as its no-data
        // value.
        BasinRelief basinRelief = ReliefCalculator.builder()
                                                  .setGridDefinition(grid)
                                                  .setMask(basinMask)
                                                  .setElevation(elevation)
                                                  .setNoData(getCentroidElevation())
                                                  .build()
                                                  .computeRelief();
        // Both lengths are converted to metres before dividing, so the ratio is unitless whatever
        // the source units, e.g. a 120 m relief over a 6000 m longest flowpath gives 0.02.
        ReliefRatio reliefRatio = ReliefRatio.of(basinRelief.convert2(Units.METRE) / getTopography().computeLength().convert2(Units.METRE), AbstractUnit.ONE);
        ElongationRatio elongationRatio = ElongationRatioCalculator.builder()
                                                                   .setSubbasin(geometry)
                                                                   .setLongestFlowpath(getTopography())
                                                                   .build()
                                                                   .computeRatio();
        DrainageDensity drainageDensity = DrainageDensityCalculator.builder()
                                                                   .setGridDefinition(grid)
                                                                   .setMask(basinMask)
                                                                   .setStreamBin(flowAccumulation)
                                                                   .setFlowDirection(flowDirection)
                                                                   .setSubbasin(geometry)
                                                                   .build()
                                                                   .computeDensity();
        // A single progress event, from 0 to 100, is fired per build.
        changeSupport.firePropertyChange("progress", 0, 100);
        // The geometry stored on the subbasin is the centroid point from getOutline, not the
        // subbasin geometry itself.
        return Subbasin.builder()
                       .setFid(fid)
                       .setName(name)
                       .setGeometry(getOutline())
                       .setLongestFlowpathLength(getTopography().computeLength())
                       .setLongestFlowpathSlope(getTopography().computeSlope())
                       .setCentroidalFlowpathLength(getStats().computeLength())
                       .setCentroidalFlowpathSlope(getStats().computeSlope())
                       .setTenEightyFiveLength(getFlowpath().getLength())
                       .setTenEightyFiveSlope(getFlowpath().getSlope())
                       .setBasinRelief(basinRelief)
                       .setReliefRatio(reliefRatio)
                       .setBasinSlope(basinSlope)
                       .setElongationRatio(elongationRatio)
                       .setDrainageDensity(drainageDensity)
                       .setUnitSystem(unitSystem)
                       .build();
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public LongestFlowpath getTopography() {
        LongestFlowpath localTopography = topography;
        if (localTopography != null) {
            return localTopography;
        }

        synchronized (this) {
            if (topography == null) {
                // The basin mask is passed as the valid mask for tracing.
                topography = FlowPathTracer.builder()
                                           .setGrid(grid)
                                           .setElevations(elevation)
                                           .setFlowDirection(flowDirection)
                                           .setValidMask(basinMask)
                                           .build()
                                           .traceLongestFlowpath();
            }
            return topography;
        }
    }

    public float getCentroidElevation() {
        // Takes the second coordinate of the outlet-oriented longest flowpath, so that line needs
        // at least two coordinates, and returns the elevation of the grid cell holding it.
        Coordinate c = getTopography().orientToOutlet().getGeometry().getCoordinates()[1];
        int index = grid.indexOf(c.getX(), c.getY());

        return elevation[index];
    }

    public Geometry getOutline() {
        Geometry localOutline = outline;
        if (localOutline != null) {
            return localOutline;
        }

        synchronized (this) {
            // The centroid point is found from the elevation grid and the subbasin geometry, with
            // the projection passed as the unit name.
            if (outline == null) {
                outline = CentroidElevation.builder()
                                           .setGridDefinition(grid)
                                           .setElevation(elevation)
                                           .setGeometry(geometry)
                                           .setUnitName(projection)
                                           .build()
                                           .getCentroidPoint();
            }
            return outline;
        }
    }

    public CentroidalFlowpath getStats() {
        CentroidalFlowpath localStats = stats;
        if (localStats != null) {
            return localStats;
        }

        // Java monitors are reentrant, so getOutline and getTopography can be called here while
        // this thread already holds the lock.
        synchronized (this) {
            if (stats == null) {
                stats = CentroidalFlowpathCalculator.builder()
                                                    .setCentroid(getOutline())
                                                    .setLongestFlowpath(getTopography())
                                                    .build()
                                                    .computeFlowpath();
            }
            return stats;
        }
    }

    public Flowpath getFlowpath() {
        Flowpath localFlowpath = flowpath;
        if (localFlowpath != null) {
            return localFlowpath;
        }

        synchronized (this) {
            if (flowpath == null) {
                // The 10-85 stretch is cut from the cached longest flowpath; the first build makes
                // the factory and the second makes the Flowpath.
                flowpath = FlowpathFactory.builder()
                                          .setSource(getTopography())
                                          .build()
                                          .build();
            }
            return flowpath;
        }
    }
}
