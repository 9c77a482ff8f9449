/*
 * Gathers request settings for UsgsRequest. build requires at least one site and a parameter code,
 * while start, end and period stay optional and may be null.
 */
package hms.model.io;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

class UsgsRequestBuilder {

    final Set<String> siteCodes;
    String parameterCode;
    ZonedDateTime start;
    ZonedDateTime end;
    Duration period;

    UsgsRequestBuilder() {
        siteCodes = new HashSet<>();
    }

    /**
     * Adds to the sites already held, so repeated calls accumulate and duplicates collapse; a null
     * set makes addAll throw NullPointerException.
     */
    public UsgsRequestBuilder withSites(Set<String> parts) {
        siteCodes.addAll(parts);
        return this;
    }

    public UsgsRequestBuilder withParameterCode(String parameterCode) {
        this.parameterCode = parameterCode;
        return this;
    }

    public UsgsRequestBuilder withStart(ZonedDateTime start) {
        this.start = start;
        return this;
    }

    public UsgsRequestBuilder withEnd(ZonedDateTime end) {
        this.end = end;
        return this;
    }

    public UsgsRequestBuilder withPeriod(Duration period) {
        this.period = period;
        return this;
    }

    public UsgsRequest build() {
        // Checks run in order, so an empty site set is reported before a missing parameter code.
        if (siteCodes.isEmpty()) throw new IllegalArgumentException("At least one site must be provided");
        if (parameterCode == null) throw new IllegalArgumentException("Parameter code must be provided");
        return new UsgsRequest(this);
    }
}
