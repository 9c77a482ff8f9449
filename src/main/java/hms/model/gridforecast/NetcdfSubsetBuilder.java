package hms.model.gridforecast;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

/**
 * Fields are package-private so NetcdfSubsetRequest reads them directly. NaN marks an unset
 * coordinate and null an unset time; build rejects either.
 */
public class NetcdfSubsetBuilder {
    String baseUrl;
    ZonedDateTime startTime, endTime;
    /**
     * build hands this same set to the request, so reusing the builder after build changes
     * requests already built.
     */
    final Set<String> variables = new HashSet<>();
    double north = Double.NaN, west = Double.NaN, east = Double.NaN, south = Double.NaN;

    /**
     * Sets the data source base URL.
     * @param url the base URL.
     * @return the builder.
     */
    public NetcdfSubsetBuilder setBaseUrl(String url) {
        // build does not check this; a null base URL would be appended as the text "null".
        this.baseUrl = url;
        return this;
    }

    /**
     * Adds the names of the variables to request.
     * @param vars the variables.
     * @return the builder.
     */
    public NetcdfSubsetBuilder addVariables(Set<String> vars) {
        // Accumulates across calls and drops duplicates. A null set throws NullPointerException.
        variables.addAll(vars);
        return this;
    }

    /**
     * Sets the starting time for requested data.
     * @param start the starting time
     * @return the builder
     */
    public NetcdfSubsetBuilder setStartTime(ZonedDateTime start) {
        this.startTime = start;
        return this;
    }

    /**
     * Sets the ending time for requested data.
     * @param end the ending time
     * @return the builder
     */
    public NetcdfSubsetBuilder setEndTime(ZonedDateTime end) {
        this.endTime = end;
        return this;
    }

    /**
     * Sets the north latitude for requested data.
     * @param lat the north latitude.
     * @return the builder.
     */
    public NetcdfSubsetBuilder setNorth(double lat) {
        this.north = lat;
        return this;
    }

    /**
     * Sets the west longitude for requested data.
     * @param lon the west longitude.
     * @return the builder.
     */
    public NetcdfSubsetBuilder setWest(double lon) {
        this.west = lon;
        return this;
    }

    /**
     * Sets the east longitude for requested data.
     * @param lon the east longitude.
     * @return the builder.
     */
    public NetcdfSubsetBuilder setEast(double lon) {
        this.east = lon;
        return this;
    }

    /**
     * Sets the south latitude for requested data.
     * @param lat the south latitude.
     * @return the builder.
     */
    public NetcdfSubsetBuilder setSouth(double lat) {
        this.south = lat;
        return this;
    }

    /**
     * Builds the request.
     * @return a new request built from the specified parameters.
     */
    public NetcdfSubsetRequest build() {
        // Only presence is checked; bounds and times are passed through unchanged. The checks run
        // in this order, so the first missing field decides the message.
        if (this.startTime == null) {
            throw new IllegalArgumentException("Start time is not defined.");
        }

        if (this.endTime == null) {
            throw new IllegalArgumentException("End time is not defined.");
        }

        // NaN never equals itself, hence isNaN. Passing NaN to a setter leaves the field unset.
        if (Double.isNaN(this.north)) {
            throw new IllegalArgumentException("North latitude is not defined");
        }

        if (Double.isNaN(this.west)) {
            throw new IllegalArgumentException("West longitude is not defined");
        }

        if (Double.isNaN(this.east)) {
            throw new IllegalArgumentException("East longitude is not defined");
        }

        if (Double.isNaN(this.south)) {
            throw new IllegalArgumentException("South latitude is not defined");
        }

        if (this.variables.isEmpty()) {
            throw new IllegalArgumentException("No variables provided.");
        }

        return new NetcdfSubsetRequest(this);
    }
}
