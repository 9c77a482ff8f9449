/*
 * Caches a basin's computed subbasins by name and keeps them in step with the basin's data source.
 * Construction reads stored statistics into the cache. getReaches, and the lookups built on it,
 * ask SubbasinValidator whether the cache still matches the basin; if not, they recompute through
 * SubbasinLoader and relay its progress, complete and error events to this store's listeners.
 * saveReaches writes the cache back, clearStore empties it and deletes the derived flowpath and
 * centroid features, and a ReachNameListener carries basin renames into the cache.
 */
package hms.basin.morphometry;

import hms.geo.BasinFileLocator;
import hms.stats.sqlite.SubbasinStatisticsReader;
import hms.stats.sqlite.SubbasinStatisticsWriter;
import hms.model.basin.BasinGisStore;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

public class ReachStore2 implements ReachProviderFactory {
    private final BasinModel2 basin;
    /**
     * There are three separate locks: readLock covers recomputation, queryLock covers validation
     * and writeLock covers saving. Holding one does not block the others.
     */
    private final ReentrantLock readLock;
    private final ReentrantLock queryLock;
    private final ReentrantLock writeLock;
    /**
     * Keyed by subbasin name; putting a subbasin whose name is already present replaces the
     * earlier one.
     */
    final Map<String, Subbasin> reaches = new HashMap<>();
    private BasinListenerAdapter3 listener;
    private final PropertyChangeSupport changeSupport;

    private ReachStore2(BasinModel2 basin) {
        this.basin = basin;
        this.loadReaches();
        createListener();
        this.readLock = new ReentrantLock();
        this.queryLock = new ReentrantLock();
        this.writeLock = new ReentrantLock();
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static ReachStore2 of(BasinModel2 basin) {
        return new ReachStore2(basin);
    }

    public void refresh() {
        // A fresh listener is attached to the basin in place of the old one.
        this.listener.detach();
        createListener();
    }

    private void createListener() {
        listener = new ReachNameListener(this, basin);
    }

    private void loadReaches() {
        // Clearing first makes this a full replacement: subbasins missing from the stored
        // statistics leave the cache.
        this.reaches.clear();
        final String path = BasinFileLocator.getDataSourceFile(basin).toString();
        SubbasinStatisticsReader.builder()
                .setPath(path)
                .build()
                .read()
                .forEach(reach -> reaches.put(reach.getName(), reach));
    }

    public List<Subbasin> getReaches() {
        if (!isLoaded()) {
            // Recomputation starts here, so any read through getReaches, getReach, getSubbasins or
            // createProvider can trigger a full load.
            computeReaches(false);
        }

        // Returns an unmodifiable snapshot; later changes to the cache do not show in it.
        return List.copyOf(reaches.values());
    }

    public Subbasin getReach(String name) {
        getReaches();
        // Returns null when no cached subbasin has this name.
        return reaches.get(name);
    }

    @Override
    public ReachProvider createProvider(String subbasinName) {
        return getReach(subbasinName);
    }

    public List<Subbasin> computeReaches(boolean clearExisting) {
        final BasinGisStore gisStore = this.basin.getMapProperties();
        final String path = gisStore.getDataSourcePath();
        final String demPath = gisStore.getTerrainFilePath();
        final String directionPath = gisStore.getFlowDirectionFilePath();

        // Without the data source file or a terrain or flow-direction path nothing can be
        // computed, so an empty list is returned and the cache is left as it was.
        if (!Files.exists(Paths.get(path))
                || demPath.isEmpty()
                || directionPath.isEmpty()) {
            return Collections.emptyList();
        }

        readLock.lock();
        try {
            SubbasinLoader loader = SubbasinLoader.create(basin);

            loader.addChangeListener(event -> {
                if (event.getPropertyName().equals("progress")) {
                    changeSupport.firePropertyChange("progress",
                            event.getOldValue(),
                            event.getNewValue());
                }

                if (event.getPropertyName().equals("complete")) {
                    changeSupport.firePropertyChange("complete",
                            event.getOldValue(),
                            event.getNewValue());
                }

                if (event.getPropertyName().equals("error")) {
                    // A null old value makes PropertyChangeSupport always deliver the error event.
                    changeSupport.firePropertyChange("error",
                            null,
                            event.getNewValue());
                }
            });

            // The loader receives the current subbasins and the clearExisting flag, and its result
            // replaces the whole cache.
            List<Subbasin> reachList = new ArrayList<>(reaches.values());
            List<Subbasin> loadedReaches = loader.setClearExisting(clearExisting)
                    .loadSubbasins(reachList);

            reaches.clear();
            loadedReaches.forEach(reach -> reaches.put(reach.getName(), reach));
        } finally {
            readLock.unlock();
        }

        return List.copyOf(reaches.values());
    }

    public boolean isLoaded() {
        // The snapshot is taken before queryLock is held, so validation runs on a copy.
        List<Subbasin> subbasins = List.copyOf(reaches.values());
        queryLock.lock();
        try {
            return SubbasinValidator.create(basin)
                    .matchesSubbasins(subbasins);
        } finally {
            queryLock.unlock();
        }
    }

    public void clearStore() {
        reaches.clear();
        deleteLayers();
    }

    private void deleteLayers() {
        final String path = basin.getMapProperties().getDataSourcePath();
        // The data source is opened through the SQLite driver in update mode, since features are
        // deleted below; if it cannot be opened, nothing is deleted.
        final org.gdal.ogr.Driver driver = ogr.GetDriverByName("SQLITE");
        DataSource dataSource = driver.Open(path, 1);
        if (dataSource == null) {
            return;
        }
        List<String> layerNames = new ArrayList<>();
        layerNames.add("longest_flowpath");
        layerNames.add("teneightyfive_flowpath");
        layerNames.add("centroidal_flowpath");
        layerNames.add("centroid");

        layerNames.forEach(layerName -> {
            Layer layer = dataSource.GetLayerByName(layerName);

            if (layer != null) {
                Feature feature = layer.GetNextFeature();

                // Features are removed one by one by FID, then the layer's handle is released.
                while (feature != null) {
                    layer.DeleteFeature(feature.GetFID());
                    feature = layer.GetNextFeature();
                }

                layer.delete();
            }
        });
        dataSource.delete();
    }

    public void putReaches(List<Subbasin> subbasins) {
        // Only updates the cache; nothing is written until saveReaches.
        subbasins.forEach(reach -> reaches.put(reach.getName(), reach));
    }

    public void saveReaches() {
        final String path = basin.getMapProperties().getDataSourcePath();
        writeLock.lock();
        try {
            // Writes a snapshot of the whole cache to the data source path, not only the subbasins
            // put most recently.
            SubbasinStatisticsWriter.builder()
                    .setPath(path)
                    .setSubbasins(List.copyOf(reaches.values()))
                    .build()
                    .write();
        } finally {
            writeLock.unlock();
        }
    }

    /** The cached subbasins, computed first when the cache no longer matches the basin. */
    public List<Subbasin> getSubbasins() {
        return getReaches();
    }

    /** Puts the given subbasins in the cache and writes the cache to the basin's data source. */
    public void saveSubbasins(List<Subbasin> subbasins) {
        putReaches(subbasins);
        saveReaches();
    }

    /** Reads the cache back from the statistics stored in the basin's data source. */
    public void reload() {
        loadReaches();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ReachStore2 that = (ReachStore2) obj;
        // Two stores are equal when they are built for equal basins, whatever their cached
        // subbasins.
        return basin.equals(that.basin);
    }

    @Override
    public int hashCode() {
        return Objects.hash(basin);
    }

    public void addListener(PropertyChangeListener propertyListener) {
        changeSupport.addPropertyChangeListener(propertyListener);
    }
}
