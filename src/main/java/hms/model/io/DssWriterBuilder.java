/*
 * Collects gages and a start time for DssWriter; build() only warns on an empty gage set, and the
 * resulting writer then writes nothing.
 */
package hms.model.io;

import hms.model.data.gage.DataEntry;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

public class DssWriterBuilder {

    Set<DataEntry> gages;
    ZonedDateTime start;
    ZonedDateTime end;
    Duration interval;

    public DssWriterBuilder() {
        gages = new HashSet<>();
    }

    /**
     * Stores the given set itself; DssWriter copies it when built.
     */
    public DssWriterBuilder withGages(Set<DataEntry> gages) {
        this.gages = gages;
        return this;
    }

    public DssWriterBuilder withStart(ZonedDateTime start) {
        this.start = start;
        return this;
    }

    public DssWriter build() {
        if (gages.isEmpty()) DssWriter.logger.warning("No gages provided");
        return new DssWriter(this);
    }
}
