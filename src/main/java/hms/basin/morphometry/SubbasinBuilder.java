/*
 * Mutable builder for Subbasin: setters store each value and return the builder for chaining, and
 * build passes the builder itself to the Subbasin constructor, which reads these package-private
 * fields directly. Only the fid is checked; any metric left unset stays null and is then left out
 * of the subbasin's metric map.
 */
package hms.basin.morphometry;

import javax.measure.Quantity;
import javax.measure.quantity.Length;
import javax.measure.spi.SystemOfUnits;

import org.locationtech.jts.geom.Geometry;

public class SubbasinBuilder {
    /**
     * Defaults to 0, which build rejects, so setFid must be called with a positive value.
     */
    long fid;
    String name;
    /**
     * Copied into the subbasin's minimum length.
     */
    Quantity<Length> length;
    LongestFlowpathLengthAttribute longestFlowpathLength;
    LongestFlowpathSlopeAttribute longestFlowpathSlope;
    Geometry geometry;
    BasinSlope basinSlope;
    CentroidalFlowpathLength centroidalFlowpathLength;
    CentroidalFlowpathSlope centroidalFlowpathSlope;
    TenEightyFiveFlowpathLength tenEightyFiveLength;
    TenEightyFiveFlowpathSlope tenEightyFiveSlope;
    BasinRelief basinRelief;
    ElongationRatio elongationRatio;
    DrainageDensity drainageDensity;
    ReliefRatio reliefRatio;
    /**
     * Stored as given; Subbasin compares it with equals when choosing output units.
     */
    SystemOfUnits unitSystem;

    public SubbasinBuilder setFid(long fid) {
        this.fid = fid;
        return this;
    }

    /**
     * A null name is accepted here, but Subbasin.setName needs a non-null current name.
     */
    public SubbasinBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public SubbasinBuilder setLength(Quantity<Length> length) {
        this.length = length;
        return this;
    }

    public SubbasinBuilder setLongestFlowpathLength(LongestFlowpathLengthAttribute longestFlowpathLength) {
        this.longestFlowpathLength = longestFlowpathLength;
        return this;
    }

    public SubbasinBuilder setLongestFlowpathSlope(LongestFlowpathSlopeAttribute longestFlowpathSlope) {
        this.longestFlowpathSlope = longestFlowpathSlope;
        return this;
    }

    public SubbasinBuilder setGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    public SubbasinBuilder setBasinSlope(BasinSlope basinSlope) {
        this.basinSlope = basinSlope;
        return this;
    }

    public SubbasinBuilder setCentroidalFlowpathLength(CentroidalFlowpathLength centroidalFlowpathLength) {
        this.centroidalFlowpathLength = centroidalFlowpathLength;
        return this;
    }

    public SubbasinBuilder setCentroidalFlowpathSlope(CentroidalFlowpathSlope centroidalFlowpathSlope) {
        this.centroidalFlowpathSlope = centroidalFlowpathSlope;
        return this;
    }

    public SubbasinBuilder setTenEightyFiveLength(TenEightyFiveFlowpathLength tenEightyFiveLength) {
        this.tenEightyFiveLength = tenEightyFiveLength;
        return this;
    }

    public SubbasinBuilder setTenEightyFiveSlope(TenEightyFiveFlowpathSlope tenEightyFiveSlope) {
        this.tenEightyFiveSlope = tenEightyFiveSlope;
        return this;
    }

    public SubbasinBuilder setBasinRelief(BasinRelief basinRelief) {
        this.basinRelief = basinRelief;
        return this;
    }

    public SubbasinBuilder setElongationRatio(ElongationRatio elongationRatio) {
        this.elongationRatio = elongationRatio;
        return this;
    }

    public SubbasinBuilder setDrainageDensity(DrainageDensity drainageDensity) {
        this.drainageDensity = drainageDensity;
        return this;
    }

    public SubbasinBuilder setReliefRatio(ReliefRatio reliefRatio) {
        this.reliefRatio = reliefRatio;
        return this;
    }

    public SubbasinBuilder setUnitSystem(SystemOfUnits unitSystem) {
        this.unitSystem = unitSystem;
        return this;
    }

    public Subbasin build() {
        // Zero and negative ids are rejected, e.g. an unset fid of 0 throws
        // IllegalArgumentException; name, geometry and metrics are not checked.
        if (fid <= 0L) {
            throw new IllegalArgumentException("Must provide valid FID");
        }

        // The constructor copies the field values at this moment, so later setter calls on this
        // builder do not change the built subbasin, though the metric and geometry objects
        // themselves are shared.
        return new Subbasin(this);
    }
}
