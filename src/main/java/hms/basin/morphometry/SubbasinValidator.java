/*
 * Decides whether a list of subbasin results still matches the model: every entry must use the
 * model's unit system, and the distinct names must equal the names in the subbasin2d layer of the
 * model's SQLite data source.
 */
package hms.basin.morphometry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.measure.spi.SystemOfUnits;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

import hms.model.basin.BasinModel2;

public class SubbasinValidator {
    private final BasinModel2 model;

    private SubbasinValidator(BasinModel2 model) {
        this.model = model;
    }

    public static SubbasinValidator create(BasinModel2 model) {
        return new SubbasinValidator(model);
    }

    public boolean matchesSubbasins(List<Subbasin> subbasins) {
        SystemOfUnits units = model.getSystemOfUnits();

        // The unit check runs first, so a mismatch returns false without opening the data source;
        // an empty list passes it.
        for (Subbasin subbasin : subbasins) {
            if (!subbasin.getUnitSystem().equals(units)) {
                return false;
            }
        }

        String path = model.getMapProperties().getDataSourcePath();

        Driver driver = ogr.GetDriverByName("SQLITE");

        DataSource source = driver.Open(path);
        // A data source that cannot be opened counts as a mismatch.
        if (source == null) {
            driver.delete();
            return false;
        }
        Layer layer = source.GetLayer("subbasin2d");

        try {
            Set<String> fileNames = new HashSet<>();
            Feature feature = layer.GetNextFeature();
            while (feature != null) {
                String name = feature.GetFieldAsString("name");
                fileNames.add(name);
                feature = layer.GetNextFeature();
            }
            Set<String> listNames = subbasins.stream()
                                             .map(Subbasin::getName)
                                             .collect(Collectors.toSet());
            // Both sides are sets, so duplicates collapse: file names {A, B} with list names {A,
            // B, B} match, while {A, B, C} fails on size.
            return listNames.containsAll(fileNames) && listNames.size() == fileNames.size();
        } finally {

            driver.delete();
            source.delete();
            layer.delete();
        }
    }
}
