/*
 * Base type for subbasin readers. builder() returns a builder whose build() chooses the
 * implementation from the path, and read() returns the subbasins.
 */
package hms.stats.sqlite;

import hms.Bootstrap;
import hms.basin.morphometry.Subbasin;

import java.util.List;

public abstract class SubbasinStatisticsReader {
    static {
        Bootstrap.init();
    }

    String path;

    public SubbasinStatisticsReader(SubbasinStatisticsReaderBuilder builder) {
        path = builder.path;
    }

    public static SubbasinStatisticsReaderBuilder builder() {
        return new SubbasinStatisticsReaderBuilder();
    }
    
    public abstract List<Subbasin> read();
}
