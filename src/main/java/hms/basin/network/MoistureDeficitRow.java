package hms.basin.network;

/**
 * One subbasin of the Green and Ampt moisture deficit report. The interpolated moisture deficit,
 * the suction factor interpolated from the same lookup table and the adjusted XKSAT are read
 * under their Green and Ampt names; the area-weighted initial abstraction (the report's "sand")
 * is the canopy's maximum storage, the impervious share (its "delta theta") the percent
 * impervious, and the parameter name the initial variable.
 */
public class MoistureDeficitRow {

    private final String name;
    private final String maximumStorage;
    private final String moistureDeficit;
    private final String wettingFrontSuction;
    private final String initialVariable;
    private final String hydraulicConductivity;
    private final String percentImpervious;

    MoistureDeficitRow(MoistureDeficitRowBuilder builder) {
        this.name = builder.subbasinName;
        this.maximumStorage = builder.sand;
        this.moistureDeficit = builder.moistureDeficit;
        this.wettingFrontSuction = builder.factor;
        this.initialVariable = builder.parameterName;
        this.hydraulicConductivity = builder.adjustedXksat;
        this.percentImpervious = builder.deltaTheta;
    }

    public static MoistureDeficitRowBuilder builder() {
        return new MoistureDeficitRowBuilder();
    }

    public String getName() {
        return name;
    }

    public String getMaximumStorage() {
        return maximumStorage;
    }

    public String getInitialVariable() {
        return initialVariable;
    }

    public String getMoistureDeficit() {
        return moistureDeficit;
    }

    public String getWettingFrontSuction() {
        return wettingFrontSuction;
    }

    public String getHydraulicConductivity() {
        return hydraulicConductivity;
    }

    public String getPercentImpervious() {
        return percentImpervious;
    }
}
