/*
 * Collects dataset paths, table paths and column names for a MoistureDeficitReport through chained
 * setters; build passes the builder to the report constructor, which copies each field at that
 * moment, and any field never set reaches the report as null.
 */
package hms.basin.network;

/**
 * Builds a moisture deficit report from project feature tables and attributes.
 */
public class MoistureDeficitReportBuilder {

    String basinId;
    String reachTable;
    String reachNames;
    String subbasinTable;
    String subbasinNames;
    String lookupRowNames;
    String reachValueColumn;
    String reachTargetColumn;
    String subbasinValueColumn;
    String subbasinTargetColumn;
    String sandColumn;
    String clayColumn;
    String siltColumn;
    String textureColumn;
    String porosityColumn;
    String lambdaColumn;
    String airEntryColumn;
    String xksatColumn;
    String saturatedThetaColumn;
    String residualThetaColumn;
    String ratioColumn;
    String factorColumn;

    public MoistureDeficitReportBuilder() {
    }

    /**
     * The report uses this identifier to get the basin proxy, locate the basin file and list the
     * network's subbasin names.
     */
    public MoistureDeficitReportBuilder setBasinId(String basinId) {
        this.basinId = basinId;
        return this;
    }

    /**
     * Dataset path whose features are joined to the reachNames table and supply sand, clay, silt
     * and texture; its projection string decides whether those features are reprojected.
     */
    public MoistureDeficitReportBuilder setReachTable(String reachTable) {
        this.reachTable = reachTable;
        return this;
    }

    public MoistureDeficitReportBuilder setReachNames(String reachNames) {
        this.reachNames = reachNames;
        return this;
    }

    public MoistureDeficitReportBuilder setSubbasinTable(String subbasinTable) {
        this.subbasinTable = subbasinTable;
        return this;
    }

    /**
     * Path of the comma-delimited table joined to the subbasinTable features, matching
     * subbasinValueColumn on the features to subbasinTargetColumn on the rows.
     */
    public MoistureDeficitReportBuilder setSubbasinNames(String subbasinNames) {
        this.subbasinNames = subbasinNames;
        return this;
    }

    /**
     * Comma-delimited lookup table read once per subbasin; its xksat column values need to lie
     * within about 0.01 of each other for a low and a high bracket to be found.
     */
    public MoistureDeficitReportBuilder setLookupRowNames(String lookupRowNames) {
        this.lookupRowNames = lookupRowNames;
        return this;
    }

    public MoistureDeficitReportBuilder setReachValueColumn(String reachValueColumn) {
        this.reachValueColumn = reachValueColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setReachTargetColumn(String reachTargetColumn) {
        this.reachTargetColumn = reachTargetColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setSubbasinValueColumn(String subbasinValueColumn) {
        this.subbasinValueColumn = subbasinValueColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setSubbasinTargetColumn(String subbasinTargetColumn) {
        this.subbasinTargetColumn = subbasinTargetColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setSandColumn(String sandColumn) {
        this.sandColumn = sandColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setClayColumn(String clayColumn) {
        this.clayColumn = clayColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setSiltColumn(String siltColumn) {
        this.siltColumn = siltColumn;
        return this;
    }

    /**
     * The report matches this column's values case-insensitively against NORMAL, WET and DRY.
     */
    public MoistureDeficitReportBuilder setTextureColumn(String textureColumn) {
        this.textureColumn = textureColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setPorosityColumn(String porosityColumn) {
        this.porosityColumn = porosityColumn;
        return this;
    }

    /**
     * The report replaces a zero in this column with 0.01 before taking log10.
     */
    public MoistureDeficitReportBuilder setLambdaColumn(String lambdaColumn) {
        this.lambdaColumn = lambdaColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setAirEntryColumn(String airEntryColumn) {
        this.airEntryColumn = airEntryColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setXksatColumn(String xksatColumn) {
        this.xksatColumn = xksatColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setSaturatedThetaColumn(String saturatedThetaColumn) {
        this.saturatedThetaColumn = saturatedThetaColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setResidualThetaColumn(String residualThetaColumn) {
        this.residualThetaColumn = residualThetaColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setRatioColumn(String ratioColumn) {
        this.ratioColumn = ratioColumn;
        return this;
    }

    public MoistureDeficitReportBuilder setFactorColumn(String factorColumn) {
        this.factorColumn = factorColumn;
        return this;
    }


    /**
     * Each call creates a new report; setters called afterwards do not change reports already
     * built.
     */
    public MoistureDeficitReport build() {
        return new MoistureDeficitReport(this);
    }
}
