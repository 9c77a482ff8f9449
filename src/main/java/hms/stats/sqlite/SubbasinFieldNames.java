/*
 * Names the eleven numeric subbasin columns in a fixed order. The subbasin reader loads exactly
 * these, using NaN for any that are absent, and the writer creates columns with the same names.
 */
package hms.stats.sqlite;

import java.util.List;

public class SubbasinFieldNames {
    static List<String> metricNames() {
        return List.of(
                "longest_length",
                "longest_slope",
                "centroidal_length",
                "centroidal_slope",
                "10_85_length",
                "10_85_slope",
                "basin_slope",
                "basin_relief",
                "elongation_ratio",
                "relief_ratio",
                "drainage_density"
        );
    }
}
