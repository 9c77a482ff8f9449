/*
 * Holds the database path and, on build(), checks it and returns the reader that matches its
 * format.
 */
package hms.stats.sqlite;

public class ReachStatisticsReaderBuilder {
    String path;

    public ReachStatisticsReaderBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public ReachStatisticsReader build() {
        if (path == null) {
            throw new IllegalArgumentException("Target database must be provided");
        }

        // matches() tests the whole string, so "out.sqlite" passes while "out.SQLITE" or
        // "out.sqlite3" fall through to the exception below.
        if (path.matches(".*\\.sqlite")) {
            return new SqliteReachStatisticsReader(this);
        }
        throw new IllegalStateException("Destination file format not supported");
    }
}
