/*
 * Base type for subbasin writers. The constructor takes the path and subbasin list from the
 * builder, and a subclass's write() stores them.
 */
package hms.stats.sqlite;

import hms.Bootstrap;
import hms.basin.morphometry.Subbasin;

import java.util.List;

public abstract class SubbasinStatisticsWriter {
    static {
        // Runs once, when the class is initialized, before any writer is constructed.
        Bootstrap.init();
    }

    String path;
    List<Subbasin> subbasins;

    public SubbasinStatisticsWriter(SubbasinStatisticsWriterBuilder builder) {
        path = builder.path;
        subbasins = builder.subbasins;
    }

    public static SubbasinStatisticsWriterBuilder builder() {
        return new SubbasinStatisticsWriterBuilder();
    }
    
    public abstract void write();
}
