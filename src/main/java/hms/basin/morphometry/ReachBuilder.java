/*
 * Gathers the identifier, name, four measurements and unit system for a Reach. Each setter has a
 * short alias that delegates to it. build checks the inputs before passing this builder to the
 * Reach constructor, which reads the fields directly.
 */
package hms.basin.morphometry;

import javax.measure.spi.SystemOfUnits;

public class ReachBuilder {
    /**
     * Defaults to 0, which build rejects, so a positive FID must be set.
     */
    long fid;
    String name;
    ReachLengthAttribute length;
    ReachSlope slope;
    ReachReliefAttribute relief;
    ReachSinuosity sinuosity;
    SystemOfUnits units;

    public ReachBuilder() {
    }

    public ReachBuilder setFid(long fid) {
        this.fid = fid;
        return this;
    }

    public ReachBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ReachBuilder setLength(ReachLengthAttribute length) {
        this.length = length;
        return this;
    }

    public ReachBuilder setSlope(ReachSlope slope) {
        this.slope = slope;
        return this;
    }

    public ReachBuilder setRelief(ReachReliefAttribute relief) {
        this.relief = relief;
        return this;
    }

    public ReachBuilder setSinuosity(ReachSinuosity sinuosity) {
        this.sinuosity = sinuosity;
        return this;
    }

    public ReachBuilder setUnits(SystemOfUnits units) {
        this.units = units;
        return this;
    }

    /**
     * The short aliases only delegate, so a check added to a setter also covers them.
     */
    public ReachBuilder fid(long fid) { return setFid(fid); }

    public ReachBuilder name(String name) { return setName(name); }

    public ReachBuilder length(ReachLengthAttribute length) { return setLength(length); }

    public ReachBuilder slope(ReachSlope slope) { return setSlope(slope); }

    public ReachBuilder relief(ReachReliefAttribute relief) { return setRelief(relief); }

    public ReachBuilder sinuosity(ReachSinuosity sinuosity) { return setSinuosity(sinuosity); }

    public ReachBuilder units(SystemOfUnits units) { return setUnits(units); }

    /**
     * Checks run in field order, and the first missing value throws IllegalArgumentException;
     * units is not checked, and a null unit system later makes Reach.getAttributes report metres.
     */
    public Reach build() {
        if (fid <= 0) {
            throw new IllegalArgumentException("Must provide valid FID");
        }
        if (name == null) {
            throw new IllegalArgumentException("Reach name must be provided");
        }
        if (length == null) {
            throw new IllegalArgumentException("Reach length must be provided");
        }
        if (slope == null) {
            throw new IllegalArgumentException("Reach slope must be provided");
        }
        if (relief == null) {
            throw new IllegalArgumentException("Reach relief must be provided");
        }
        if (sinuosity == null) {
            throw new IllegalArgumentException("Reach Sinuosity must be provided");
        }
        return new Reach(this);
    }
}
