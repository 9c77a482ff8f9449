package hms.basin.network;

/**
 * Builds reach report rows from result values.
 */
public class ReachRowBuilder {
    /**
     * Fields are package-private so that ProfileResult can read them when built.
     */
    String reachName;
    String lengthFeet;
    String slope;
    String manningsN;
    String shape;
    String diameter;
    String width;
    String sideSlope;

    /** Constructs an empty builder for reach report rows. */
    public ReachRowBuilder() {
    }

    /**
     * Sets the reach identifier.
     *
     * @param reachName reach name
     * @return this builder
     */
    public ReachRowBuilder setReachName(String reachName) {
        this.reachName = reachName;
        return this;
    }

    /**
     * Sets the feet-formatted reach length.
     *
     * @param lengthFeet reach length in feet
     * @return this builder
     */
    public ReachRowBuilder setLengthFeet(String lengthFeet) {
        this.lengthFeet = lengthFeet;
        return this;
    }

    /**
     * Sets the formatted channel slope.
     *
     * @param slope slope expression
     * @return this builder
     */
    public ReachRowBuilder setSlope(String slope) {
        this.slope = slope;
        return this;
    }

    /**
     * Sets the Manning's n of the reach.
     *
     * @param manningsN Manning's n text or empty string
     * @return this builder
     */
    public ReachRowBuilder setManningsN(String manningsN) {
        this.manningsN = manningsN;
        return this;
    }

    /**
     * Sets the channel shape of the reach.
     *
     * @param shape channel shape
     * @return this builder
     */
    public ReachRowBuilder setShape(String shape) {
        this.shape = shape;
        return this;
    }

    /**
     * Sets the channel diameter of the reach.
     *
     * @param diameter diameter text or empty string
     * @return this builder
     */
    public ReachRowBuilder setDiameter(String diameter) {
        this.diameter = diameter;
        return this;
    }

    /**
     * Sets the channel width of the reach.
     *
     * @param width width text or empty string
     * @return this builder
     */
    public ReachRowBuilder setWidth(String width) {
        this.width = width;
        return this;
    }

    /**
     * Sets the channel side slope of the reach.
     *
     * @param sideSlope side slope text or empty string
     * @return this builder
     */
    public ReachRowBuilder setSideSlope(String sideSlope) {
        this.sideSlope = sideSlope;
        return this;
    }

    /**
     * Creates a profile result from the current builder state.
     *
     * @return constructed profile result
     */
    public ProfileResult build() {
        return new ProfileResult(this);
    }
}
