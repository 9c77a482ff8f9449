/*
 * Collects a target path and a subbasin list through chained setters; build() checks both and
 * returns the writer for the path's format.
 */
package hms.stats.sqlite;

import hms.basin.morphometry.Subbasin;

import java.util.List;

public class SubbasinStatisticsWriterBuilder {
    String path;
    List<Subbasin> subbasins;

    public SubbasinStatisticsWriterBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public SubbasinStatisticsWriterBuilder setSubbasins(List<Subbasin> subbasins) {
        this.subbasins = subbasins;
        return this;
    }

    public SubbasinStatisticsWriter build() {
        if (path == null) {
            throw new IllegalArgumentException("Target database must be provided");
        }

        // Only null is rejected; an empty list builds a writer whose write() returns without
        // changing anything.
        if (subbasins == null) {
            throw new IllegalArgumentException("Basin statistics must be provided");
        }

        // The regex must match the whole path, so "stats.sqlite" is accepted and
        // "stats.sqlite.bak" reaches the exception below.
        if (path.matches(".*\\.sqlite")) {
            return new SqliteSubbasinStatisticsWriter(this);
        }
        throw new IllegalStateException("Destination file format not supported");
    }
}
