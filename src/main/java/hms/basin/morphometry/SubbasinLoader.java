/*
 * Brings a list of subbasin results in line with the subbasin2d layer of the model's SQLite data
 * source, then writes statistics for the list back to that source. loadSubbasins reads feature ids
 * and names, drops entries that no longer match the file or the model's unit system, computes
 * results for ids still missing while relaying progress and error events, and finally fires
 * "complete".
 */
package hms.basin.morphometry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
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

import hms.Bootstrap;
import hms.stats.sqlite.SubbasinStatisticsWriter;
import hms.model.basin.BasinModel2;

public class SubbasinLoader {
    private final BasinModel2 model;
    private boolean clearExisting;
    private final PropertyChangeSupport changeSupport;

    static {
        // Runs Bootstrap.init once when the class is loaded, before any OGR call made by this
        // class.
        Bootstrap.init();
    }

    private SubbasinLoader(BasinModel2 model) {
        // By default the given list is emptied first, so every subbasin in the file is recomputed.
        this.clearExisting = true;
        this.model = model;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static SubbasinLoader create(BasinModel2 model) {
        return new SubbasinLoader(model);
    }

    public SubbasinLoader setClearExisting(boolean clear) {
        clearExisting = clear;
        return this;
    }

    public List<Subbasin> loadSubbasins(List<Subbasin> subbasins) {
        if (clearExisting) {
            subbasins.clear();
        }

        // Only features whose name the model knows are kept, e.g. a file feature named B that the
        // model lacks is ignored.
        Set<String> names = new HashSet<>(model.getSubbasinNames());
        SystemOfUnits units = model.getSystemOfUnits();

        String path = model.getMapProperties().getDataSourcePath();

        Driver driver = ogr.GetDriverByName("SQLITE");

        DataSource source = driver.Open(path);
        Layer layer = source.GetLayer("subbasin2d");
        try {

        List<Long> fids = new ArrayList<>();
        List<String> verifiedNames = new ArrayList<>();

        Feature feature = layer.GetNextFeature();
        while (feature != null) {
            String name = feature.GetFieldAsString("name");
            if (names.contains(name)) {
                fids.add(feature.GetFID());
                verifiedNames.add(name);
            }
            // Each feature's native handle is released before the next is fetched.
            feature.delete();
            feature = layer.GetNextFeature();
        }

        // An entry survives only if its unit system matches, its fid is among the kept ids and its
        // name is among the kept names; the fid and name checks are made separately.
        subbasins.removeIf(subbasin -> !subbasin.getUnitSystem().equals(units));
        subbasins.removeIf(subbasin -> !fids.contains(subbasin.getFid()));
        subbasins.removeIf(subbasin -> !verifiedNames.contains(subbasin.getName()));

        Set<Long> initFids = subbasins.stream()
                .map(Subbasin::getFid)
                .collect(Collectors.toSet());
        // Ids in the file but not in the pruned list are computed, e.g. file ids {1, 2, 3} and
        // list ids {2} give {1, 3}.
        Set<Long> missingFids = new HashSet<>(fids);
        missingFids.removeAll(initFids);
        if (!missingFids.isEmpty()) {
            SubbasinCharacteristics loader = SubbasinCharacteristics.of(model);
            loader.addListener(event -> {
                if (event.getPropertyName().equals("progress")) {
                    changeSupport.firePropertyChange("progress", event.getOldValue(), event.getNewValue());
                } else if (event.getPropertyName().equals("error")) {
                    changeSupport.firePropertyChange("error", null, event.getNewValue());
                }
            });
            // New results are appended after the retained ones.
            subbasins.addAll(loader.compute(missingFids));
        }

        } finally {
            driver.delete();
            source.delete();
            layer.delete();
        }

        SubbasinStatisticsWriter.builder()
                                .setPath(path)
                                .setSubbasins(subbasins)
                                .build()
                                .write();
        // The old and new values differ, so PropertyChangeSupport delivers this event to every
        // listener.
        changeSupport.firePropertyChange("complete", 0, 1);
        return subbasins;
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
