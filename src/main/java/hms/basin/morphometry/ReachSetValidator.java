package hms.basin.morphometry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.gdal.ogr.ogr;

import hms.model.basin.BasinModel2;

/**
 * A validation instance to validate reach set for the underlying basin.
 */
public class ReachSetValidator {
    /**
     * Compares a reach list against the subbasin2d layer of the basin database.
     */
    private final BasinModel2 basin;

    private ReachSetValidator(BasinModel2 basin) {
        this.basin = basin;
    }

    /**
     * Initializes a new instance of {@link ReachSetValidator}
     *
     * @param basin the basin model
     * @return a new instance of {@link ReachSetValidator}
     */
    public static ReachSetValidator of(BasinModel2 basin) {
        return new ReachSetValidator(basin);
    }

    /**
     * Determines whether the reach list matches the subbasins by checking for reach for each subbasin
     *
     * @param reaches the list of existing reaches
     * @return {@code false} if the subbasins do not exactly match the reaches; otherwise {@code true}
     */
    public boolean matchesSubbasins(List<Reach> reaches) {
        var units = basin.getUnitSystem();
        // One reach with a unit system different from the basin's makes the set invalid before the
        // database is opened.
        for (var r : reaches) {
            if (!r.getUnits().equals(units)) {
                return false;
            }
        }

        // Collect the subbasin names into a set for comparison with the reach names
        var path = basin.getGisStore().getDataSourcePath();
        var driver = ogr.GetDriverByName("SQLITE");
        var dsSqlite = driver.Open(path);
        // Without the basin's GIS database (no terrain) only an empty reach list matches.
        if (dsSqlite == null) {
            return reaches.isEmpty();
        }
        var lyrSub = dsSqlite.GetLayer("subbasin2d");


        // The finally block releases the native handles even when reading the layer throws.
        try {
            Set<String> subbasinNames = new HashSet<>();

            var feature = lyrSub.GetNextFeature();
            while (feature != null) {
                var name = feature.GetFieldAsString("name");
                subbasinNames.add(name);
                feature = lyrSub.GetNextFeature();
            }

            Set<String> calculatedReachNames =
                    reaches.stream().map(Reach::getName).collect(Collectors.toSet());

            // Checking for
            //  1. Each calculated reach as an associated subbasin
            //  2. Each subbasin as an associated reach
            return calculatedReachNames.containsAll(subbasinNames) && calculatedReachNames.size() == subbasinNames.size();
        } finally {
            driver.delete();
            dsSqlite.delete();
            lyrSub.delete();
        }


    }
}
