/*
 * Collects seven text cells through setters that each return the builder, so the calls chain in
 * any order. build hands the builder to MoistureDeficitRow, which copies the fields under other
 * names.
 */
package hms.basin.network;

/**
 * Chaining holder for the text cells of one Green and Ampt moisture deficit row, read directly by
 * the MoistureDeficitRow constructor. No field is checked.
 */
public class MoistureDeficitRowBuilder {

    /**
     * The fields are package-private because the row constructor reads them directly. A field that
     * is never set reaches the row as null.
     */
    String subbasinName;
    String parameterName;
    String moistureDeficit;
    /**
     * The row exposes this field as getWettingFrontSuction.
     */
    String factor;
    /**
     * The row exposes this field as getPercentImpervious.
     */
    String deltaTheta;
    String adjustedXksat;
    /**
     * The row exposes this field as getMaximumStorage.
     */
    String sand;

    public MoistureDeficitRowBuilder setSubbasinName(String subbasinName) {
        this.subbasinName = subbasinName;
        return this;
    }

    public MoistureDeficitRowBuilder setParameterName(String parameterName) {
        this.parameterName = parameterName;
        return this;
    }

    public MoistureDeficitRowBuilder setMoistureDeficit(String moistureDeficit) {
        this.moistureDeficit = moistureDeficit;
        return this;
    }

    public MoistureDeficitRowBuilder setFactor(String factor) {
        this.factor = factor;
        return this;
    }

    public MoistureDeficitRowBuilder setDeltaTheta(String deltaTheta) {
        this.deltaTheta = deltaTheta;
        return this;
    }

    public MoistureDeficitRowBuilder setAdjustedXksat(String adjustedXksat) {
        this.adjustedXksat = adjustedXksat;
        return this;
    }

    public MoistureDeficitRowBuilder setSand(String sand) {
        this.sand = sand;
        return this;
    }

    /**
     * Each call makes a new row from the current fields. Setter calls made later leave rows that
     * were already built unchanged.
     */
    public MoistureDeficitRow build() {
        return new MoistureDeficitRow(this);
    }
}
