/*
 * Lists the four numeric reach columns that the reach reader looks up, in a fixed order.
 */
package hms.stats.sqlite;

import java.util.List;

public class ReachFieldNames {
    static List<String> metricNames() {
        return List.of(
            "reach_length",
            "reach_relief",
            "reach_sinuosity",
            "reach_slope"
        );
    }
}
