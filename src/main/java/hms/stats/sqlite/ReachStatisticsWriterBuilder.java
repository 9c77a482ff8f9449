/*
 * Gathers a path and a reach list through chained setters, then build() checks both and returns
 * the writer for the path's format.
 */
package hms.stats.sqlite;

import hms.basin.morphometry.Reach;

import java.util.List;

public class ReachStatisticsWriterBuilder {
    String path;
    List<Reach> reaches;

    public ReachStatisticsWriterBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public ReachStatisticsWriterBuilder setReaches(List<Reach> reaches) {
        this.reaches = reaches;
        return this;
    }

    public ReachStatisticsWriter build() {
        if (path == null) {
            throw new IllegalArgumentException("Target database must be provided");
        }

        // Only a null list is rejected here; an empty list passes, and the writer then returns
        // without touching the file.
        if (reaches == null) {
            throw new IllegalArgumentException("Reach statistics must be provided");
        }

        // Only a path that ends exactly in ".sqlite", matching case, is accepted.
        if (path.matches(".*\\.sqlite")) {
            return new SqliteReachStatisticsWriter(this);
        }
        throw new IllegalStateException("Destination file format not supported");
    }
}
