/*
 * Holds the path for a subbasin reader; build() requires a non-null path ending in ".sqlite" and
 * throws otherwise.
 */
package hms.stats.sqlite;

public class SubbasinStatisticsReaderBuilder {
    String path;

    public SubbasinStatisticsReaderBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public SubbasinStatisticsReader build() {
        // The null check comes first because calling matches() on a null path would throw
        // NullPointerException instead of this message.
        if (path == null) {
            throw new IllegalArgumentException("Target database must be provided");
        }
        if (path.matches(".*\\.sqlite")) {
            return new SqliteSubbasinStatisticsReader(this);
        }
        throw new IllegalStateException("Destination file format not supported");
    }
}
