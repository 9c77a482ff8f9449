package hms.basin.network;

/**
 * Builds drainage report rows.
 */
public class DrainageRowBuilder {
    /**
     * Fields are package-private so DrainageRow can read them at construction.
     */
    String reachName;
    String length;
    String slope;
    String manningsN;
    String shape;
    String diameter;
    String width;
    String sideSlope;
    String leftManningsN;
    String rightManningsN;
    String crossSection;

    /** Constructs an empty builder for drainage report rows. */
    public DrainageRowBuilder() {
    }

    /**
     * Sets the name of the reach.
     *
     * @param reachName name of the reach
     * @return this builder
     */
    public DrainageRowBuilder setReachName(String reachName) {
        this.reachName = reachName;
        return this;
    }

    /**
     * Sets the reach length.
     *
     * @param length reach length
     * @return this builder
     */
    public DrainageRowBuilder setLength(String length) {
        this.length = length;
        return this;
    }

    /**
     * Sets the reach slope.
     *
     * @param slope reach slope
     * @return this builder
     */
    public DrainageRowBuilder setSlope(String slope) {
        this.slope = slope;
        return this;
    }

    /**
     * Sets the channel Manning's n.
     *
     * @param manningsN channel Manning's n
     * @return this builder
     */
    public DrainageRowBuilder setManningsN(String manningsN) {
        this.manningsN = manningsN;
        return this;
    }

    /**
     * Sets the channel shape.
     *
     * @param shape channel shape
     * @return this builder
     */
    public DrainageRowBuilder setShape(String shape) {
        this.shape = shape;
        return this;
    }

    /**
     * Sets the channel diameter.
     *
     * @param diameter channel diameter
     * @return this builder
     */
    public DrainageRowBuilder setDiameter(String diameter) {
        this.diameter = diameter;
        return this;
    }

    /**
     * Sets the channel width.
     *
     * @param width channel width
     * @return this builder
     */
    public DrainageRowBuilder setWidth(String width) {
        this.width = width;
        return this;
    }

    /**
     * Sets the channel side slope.
     *
     * @param sideSlope channel side slope
     * @return this builder
     */
    public DrainageRowBuilder setSideSlope(String sideSlope) {
        this.sideSlope = sideSlope;
        return this;
    }

    /**
     * Sets the left overbank Manning's n.
     *
     * @param leftManningsN left overbank Manning's n
     * @return this builder
     */
    public DrainageRowBuilder setLeftManningsN(String leftManningsN) {
        this.leftManningsN = leftManningsN;
        return this;
    }

    /**
     * Sets the right overbank Manning's n.
     *
     * @param rightManningsN right overbank Manning's n
     * @return this builder
     */
    public DrainageRowBuilder setRightManningsN(String rightManningsN) {
        this.rightManningsN = rightManningsN;
        return this;
    }

    /**
     * Sets the eight-point cross section table name.
     *
     * @param crossSection eight-point cross section table name
     * @return this builder
     */
    public DrainageRowBuilder setCrossSection(String crossSection) {
        this.crossSection = crossSection;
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
