/*
 * Base type for reach statistics readers. Callers get a builder from builder(), set a path, and
 * call build(), which picks the concrete reader; that reader's read() returns the reaches.
 */
package hms.stats.sqlite;

import hms.Bootstrap;
import hms.basin.morphometry.Reach;

import java.util.List;

public abstract class ReachStatisticsReader {
    static {
        Bootstrap.init();
    }

    String path;

    public ReachStatisticsReader(ReachStatisticsReaderBuilder builder) {
        path = builder.path;
    }

    public static ReachStatisticsReaderBuilder builder() {
        return new ReachStatisticsReaderBuilder();
    }
    
    public abstract List<Reach> read();
}
