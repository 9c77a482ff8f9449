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
    String upstreamName;
    String basinName;
    String downstreamName;
    String inletName;
    String outletName;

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
     * Sets the upstream reach name.
     *
     * @param upstreamName upstream reach name or empty string
     * @return this builder
     */
    public ReachRowBuilder setUpstreamName(String upstreamName) {
        this.upstreamName = upstreamName;
        return this;
    }

    /**
     * Sets the basin name associated with the reach.
     *
     * @param basinName basin name
     * @return this builder
     */
    public ReachRowBuilder setBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }

    /**
     * Sets the downstream reach name.
     *
     * @param downstreamName downstream reach name or empty string
     * @return this builder
     */
    public ReachRowBuilder setDownstreamName(String downstreamName) {
        this.downstreamName = downstreamName;
        return this;
    }

    /**
     * Sets the inlet name for the reach.
     *
     * @param inletName inlet name or empty string
     * @return this builder
     */
    public ReachRowBuilder setInletName(String inletName) {
        this.inletName = inletName;
        return this;
    }

    /**
     * Sets the outlet name for the reach.
     *
     * @param outletName outlet name or empty string
     * @return this builder
     */
    public ReachRowBuilder setOutletName(String outletName) {
        this.outletName = outletName;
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
