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
    String shape;
    String reachNameColumn;
    String manningsNColumn;
    String diameterColumn;
    String widthColumn;
    String sideSlopeColumn;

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
     * Sets the channel shape shown in every report row.
     *
     * @param shape channel shape
     * @return this builder
     */

    public ReachReportBuilder setShape(String shape) {
        this.shape = shape;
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
     * Sets the Manning's n column in the reach table attributes.
     *
     * @param manningsNColumn Manning's n column
     * @return this builder
     */

    public ReachReportBuilder setManningsNColumn(String manningsNColumn) {
        // A missing Manning's n attribute is reported as an empty string rather than rejected.
        this.manningsNColumn = manningsNColumn;
        return this;
    }
    /**
     * Sets the diameter column in the reach table attributes.
     *
     * @param diameterColumn diameter column
     * @return this builder
     */

    public ReachReportBuilder setDiameterColumn(String diameterColumn) {
        this.diameterColumn = diameterColumn;
        return this;
    }
    /**
     * Sets the width column in the reach table attributes.
     *
     * @param widthColumn width column
     * @return this builder
     */

    public ReachReportBuilder setWidthColumn(String widthColumn) {
        this.widthColumn = widthColumn;
        return this;
    }
    /**
     * Sets the side slope column in the reach table attributes.
     *
     * @param sideSlopeColumn side slope column
     * @return this builder
     */

    public ReachReportBuilder setSideSlopeColumn(String sideSlopeColumn) {
        this.sideSlopeColumn = sideSlopeColumn;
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
