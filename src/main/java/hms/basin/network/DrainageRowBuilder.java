package hms.basin.network;

/**
 * Builds drainage report rows.
 */
public class DrainageRowBuilder {
    /**
     * Fields are package-private so DrainageRow can read them at construction.
     */
    String basinId;
    String name;
    String reachName;
    String areaField;
    String lengthField;
    String slopeField;
    String widthField;
    String depthField;
    String elevationField;
    String flowField;
    String outletField;

    /** Constructs an empty builder for drainage report rows. */
    public DrainageRowBuilder() {
    }

    /**
     * Sets the model basin identifier associated with the drainage row.
     *
     * @param basinId model basin identifier
     * @return this builder
     */
    public DrainageRowBuilder setBasinId(String basinId) {
        this.basinId = basinId;
        return this;
    }

    /**
     * Sets the drainage row label.
     *
     * @param name drainage row label
     * @return this builder
     */
    public DrainageRowBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Sets the associated reach label.
     *
     * @param reachName reach label
     * @return this builder
     */
    public DrainageRowBuilder setReachName(String reachName) {
        this.reachName = reachName;
        return this;
    }

    /**
     * Sets the area value for the drainage row.
     *
     * @param areaField area value
     * @return this builder
     */
    public DrainageRowBuilder setAreaField(String areaField) {
        this.areaField = areaField;
        return this;
    }

    /**
     * Sets the length value for the drainage row.
     *
     * @param lengthField length value
     * @return this builder
     */
    public DrainageRowBuilder setLengthField(String lengthField) {
        this.lengthField = lengthField;
        return this;
    }

    /**
     * Sets the slope value for the drainage row.
     *
     * @param slopeField slope value
     * @return this builder
     */
    public DrainageRowBuilder setSlopeField(String slopeField) {
        this.slopeField = slopeField;
        return this;
    }

    /**
     * Sets the width value for the drainage row.
     *
     * @param widthField width value
     * @return this builder
     */
    public DrainageRowBuilder setWidthField(String widthField) {
        this.widthField = widthField;
        return this;
    }

    /**
     * Sets the depth value for the drainage row.
     *
     * @param depthField depth value
     * @return this builder
     */
    public DrainageRowBuilder setDepthField(String depthField) {
        this.depthField = depthField;
        return this;
    }

    /**
     * Sets the elevation value for the drainage row.
     *
     * @param elevationField elevation value
     * @return this builder
     */
    public DrainageRowBuilder setElevationField(String elevationField) {
        this.elevationField = elevationField;
        return this;
    }

    /**
     * Sets the flow value for the drainage row.
     *
     * @param flowField flow value
     * @return this builder
     */
    public DrainageRowBuilder setFlowField(String flowField) {
        this.flowField = flowField;
        return this;
    }

    /**
     * Sets the outlet value for the drainage row.
     *
     * @param outletField outlet value
     * @return this builder
     */
    public DrainageRowBuilder setOutletField(String outletField) {
        this.outletField = outletField;
        return this;
    }

    /**
     * Creates a drainage row from the current builder state.
     *
     * @return constructed drainage row
     */
    public DrainageRow build() {
        return new DrainageRow(this);
    }
}
