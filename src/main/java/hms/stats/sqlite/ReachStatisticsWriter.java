/*
 * Base type for reach statistics writers. It holds the target path and reach list taken from the
 * builder, and a subclass's write() stores them.
 */
package hms.stats.sqlite;

import hms.Bootstrap;
import hms.basin.morphometry.Reach;

import java.util.List;

public abstract class ReachStatisticsWriter {
    static {
        Bootstrap.init();
    }

    String path;
    List<Reach> reaches;

    public ReachStatisticsWriter(ReachStatisticsWriterBuilder builder) {
        path = builder.path;
        reaches = builder.reaches;
    }

    public static ReachStatisticsWriterBuilder builder() {
        return new ReachStatisticsWriterBuilder();
    }
    
    public abstract void write();
}
