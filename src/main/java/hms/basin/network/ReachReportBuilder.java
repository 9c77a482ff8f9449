package hms.basin.network;

/**
 * Builds a reach report from project feature tables and attributes.
 */
public class ReachReportBuilder {

    /**
     * Fields are package-private so ReachReport can copy them; unset values stay null.
     */
    String basinId;
    String reachTable;
    String basinName;
    String reachNameColumn;
    String upstreamColumn;
    String downstreamColumn;
    String inletColumn;
    String outletColumn;

    /** Constructs an empty builder for reach reports. */
    public ReachReportBuilder() {
    }
    /**
     * Sets the model basin identifier.
     *
     * @param basinId model basin identifier
     * @return this builder
     */

    public ReachReportBuilder setBasinId(String basinId) {
        this.basinId = basinId;
        return this;
    }
    /**
     * Sets the source reach dataset path.
     *
     * @param reachTable reach dataset path
     * @return this builder
     */

    public ReachReportBuilder setReachTable(String reachTable) {
        this.reachTable = reachTable;
        return this;
    }
    /**
     * Sets the basin name shown in every report row.
     *
     * @param basinName basin name
     * @return this builder
     */

    public ReachReportBuilder setBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }
    /**
     * Sets the reach-name column in the reach table attributes.
     *
     * @param reachNameColumn reach-name column
     * @return this builder
     */

    public ReachReportBuilder setReachNameColumn(String reachNameColumn) {
        // Features lacking this column are skipped when matching reach names.
        this.reachNameColumn = reachNameColumn;
        return this;
    }
    /**
     * Sets the upstream-reach column in the reach table attributes.
     *
     * @param upstreamColumn upstream-reach column
     * @return this builder
     */

    public ReachReportBuilder setUpstreamColumn(String upstreamColumn) {
        // A missing upstream attribute is reported as an empty string rather than rejected.
        this.upstreamColumn = upstreamColumn;
        return this;
    }
    /**
     * Sets the downstream-reach column in the reach table attributes.
     *
     * @param downstreamColumn downstream-reach column
     * @return this builder
     */

    public ReachReportBuilder setDownstreamColumn(String downstreamColumn) {
        this.downstreamColumn = downstreamColumn;
        return this;
    }
    /**
     * Sets the inlet column in the reach table attributes.
     *
     * @param inletColumn inlet column
     * @return this builder
     */

    public ReachReportBuilder setInletColumn(String inletColumn) {
        this.inletColumn = inletColumn;
        return this;
    }
    /**
     * Sets the outlet column in the reach table attributes.
     *
     * @param outletColumn outlet column
     * @return this builder
     */

    public ReachReportBuilder setOutletColumn(String outletColumn) {
        this.outletColumn = outletColumn;
        return this;
    }

    /**
     * Builds a reach report using current builder values.
     *
     * @return constructed reach report
     */
    public ReachReport build() {
        return new ReachReport(this);
    }

}
