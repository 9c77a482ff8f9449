package hms.basin.morphometry;

import hms.geo.BasinFileLocator;
import hms.stats.sqlite.ReachStatisticsReader;
import hms.stats.sqlite.ReachStatisticsWriter;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Caches reaches by name for one basin and keeps that cache in line with the basin's GIS database
 * on demand.
 */
public class ReachStore implements ReachProviderFactory {
    private static final Logger logger = Logger.getLogger(ReachStore.class.getName());
    private final BasinModel2 basin;
    private final ReentrantLock loadLock;
    private final ReentrantLock validationLock;
    private final ReentrantLock saveLock;
    /**
     * Package-private so ReachNameUpdater can rename entries in place. The map is a plain HashMap,
     * and addReaches and the rename listener change it without taking any lock.
     */
    final Map<String, Reach> reaches = new HashMap<>();
    private BasinListenerAdapter3 basinListener;
    private final PropertyChangeSupport changeSupport;

    private ReachStore(BasinModel2 basin) {
        this.basin = basin;
        // The database is read and the listener is registered before the locks and change support
        // are created. Anything called back during construction must not touch those fields.
        this.fillFromDatabase();
        createBasinListener();
        loadLock = new ReentrantLock();
        validationLock = new ReentrantLock();
        saveLock = new ReentrantLock();
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Initializes a new instance of {@link ReachStore} and connects the store to the given {@link BasinModel2}
     *
     * @param basin the given basin model
     * @return a new instance of {@link ReachStore}
     */
    public static ReachStore of(BasinModel2 basin) {
        return new ReachStore(basin);
    }

    /**
     * Calls basin listener to refresh to latest state
     */
    public void refresh() {
        // A fresh listener is attached to the basin in place of the old one.
        this.basinListener.detach();
        createBasinListener();
    }

    private void createBasinListener() {
        this.basinListener = new ReachNameUpdater(this, basin);
    }

    /**
     * Fills the reaches map from the database on file for the associated {@link BasinModel2}
     */
    private void fillFromDatabase() {
        reaches.clear();
        String dbPath = BasinFileLocator.locate(basin).toString();
        var reader = ReachStatisticsReader.builder().setPath(dbPath).build();
        reader.read().forEach(reach -> reaches.put(reach.getName(), reach));
    }

    /**
     * Returns a list of reaches stored in the underlying database for a {@link BasinModel2} synchronizing the
     * underlying database if reaches are missing or out-of-date.
     *
     * @return a list of reaches for a given basin model
     */
    public List<Reach> getReaches() {
        // Every read validates against the subbasins first, which opens the GIS database. A
        // mismatch triggers a non-clearing synchronize.
        if (!this.isValid()) {
            this.synchronize(false);
        }
        return List.copyOf(reaches.values());
    }

    /**
     * Finds a {@link Reach} for the given name
     *
     * @param name Name of the desired reach
     * @return A reach for the given {@code name} or else null
     */
    public Reach findReach(String name) {
        // Called only for its side effect of revalidating and synchronizing the map before the
        // lookup.
        getReaches();
        return reaches.get(name);
    }

    @Override
    public ReachProvider createProvider(String name) {
        return findReach(name);
    }

    /**
     * Adds or replaces reaches in the stored list or new reaches for subbasins not
     * containing reaches.  If clearExisting is true, then the stored list is cleared then all
     * reaches are replaced.
     *
     * @param clearExisting a value indicating whether to clear existing reaches
     * @return a list of all reaches, new and old
     */
    public List<Reach> synchronize(boolean clearExisting) {
        var basinGis = basin.getGisStore();
        var databasePath = basinGis.getDataSourcePath();
        var raster = basinGis.getTerrainFilePath();
        var regularGrid = basinGis.getFlowDirectionFilePath();
        // Without a database file, raster label or grid value, an empty list is returned and the
        // cache is left untouched.
        if (!Files.exists(Paths.get(databasePath))
                || raster.isEmpty() || regularGrid.isEmpty()) {
            return Collections.emptyList();
        }
        loadLock.lock();
        try {

            var reachSynchronizer = ReachSynchronizer.of(basin);

            // Progress events from the synchronizer are forwarded under the same property name.
            reachSynchronizer.addChangeListener(event -> {
                if (event.getPropertyName().equals("progress")) {
                    changeSupport.firePropertyChange("progress", event.getOldValue(), event.getNewValue());
                }
            });

            // Works on a copy, because the synchronizer mutates and clears the list it is given.
            var tempReaches = new ArrayList<>(reaches.values());

            var updatedReaches = reachSynchronizer.setClearExisting(clearExisting).synchronize(tempReaches);
            // The map is replaced only after synchronizing succeeds. If an exception is thrown and
            // logged, the old contents stay and are returned.
            reaches.clear();
            updatedReaches.forEach(reach -> reaches.put(reach.getName(), reach));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            loadLock.unlock();
        }
        return List.copyOf(reaches.values());
    }

    /**
     * Checks the reaches for matching subbasins
     *
     * @return {@code false} if the subbasin set does not exactly match the reach set; otherwise {@code true}
     */
    public boolean isValid() {
        // Takes a snapshot before locking, so the check runs against the state at call time.
        List<Reach> tempReaches = List.copyOf(reaches.values());
        validationLock.lock();
        try {
            return ReachSetValidator.of(basin).matchesSubbasins(tempReaches);
        } finally {
            validationLock.unlock();
        }
    }

    /**
     * Later reaches with the same name replace earlier ones. This does not save anything to disk.
     */
    public void addReaches(List<Reach> newReaches) {
        newReaches.forEach(reach -> reaches.put(reach.getName(), reach));
    }

    public void save() {
        var basinGis = basin.getGisStore();
        var databasePath = basinGis.getDataSourcePath();
        saveLock.lock();
        try {
            ReachStatisticsWriter.builder()
                    .setPath(databasePath)
                    .setReaches(List.copyOf(reaches.values()))
                    .build()
                    .write();
        } finally {
            saveLock.unlock();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReachStore that = (ReachStore) o;
        // Two stores are equal exactly when they wrap equal basins.
        return basin.equals(that.basin);
    }

    @Override
    public int hashCode() {
        return Objects.hash(basin);
    }
}
