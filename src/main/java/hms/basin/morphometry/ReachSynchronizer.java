package hms.basin.morphometry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.gdal.ogr.ogr;

import hms.Bootstrap;
import hms.stats.sqlite.ReachStatisticsWriter;
import hms.model.Identifiable;
import hms.model.basin.BasinModel2;
import hms.model.project.ElementType;

/**
 * Provides utility function to synchronize the data store with updates to the set of reaches
 */
public class ReachSynchronizer {
    /**
     * Brings the reach list in line with the reach elements and the reach2d layer, then writes the
     * result.
     */
    private final BasinModel2 basin;
    private boolean clearExisting;
    private final PropertyChangeSupport changeSupport;

    static {
        Bootstrap.initialize();
    }

    private ReachSynchronizer(BasinModel2 basin) {
        this.basin = basin;
        // Clearing defaults to true, so every reach is recomputed unless a caller opts out.
        this.clearExisting = true;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Initializes a new instance of {@link ReachSynchronizer}
     *
     * @param basin the basin object
     * @return a new instance of {@link ReachSynchronizer}
     */
    public static ReachSynchronizer of(BasinModel2 basin) {
        return new ReachSynchronizer(basin);
    }

    /**
     * Sets a value indicating whether to clear the existing list. The default is true.
     *
     * @param clearExisting clear the existing list
     * @return This instance of {@link ReachSynchronizer}
     */
    public ReachSynchronizer setClearExisting(boolean clearExisting) {
        this.clearExisting = clearExisting;
        return this;
    }

    /**
     * Synchronizes the given reaches with the basin's reach elements. Removes reaches for non-existing reach elements.
     *
     * @param oldReaches a list of reaches, existing for a previous set of reach elements
     * @return a new reach list for the basin's reach elements
     */
    public List<Reach> synchronize(List<Reach> oldReaches) {
        if (clearExisting) {
            // The caller's list is mutated in place and also returned.
            oldReaches.clear();
        }

        // Reach names and parameters
        var reachNames = basin.getElementRegistry().getElementsByType(ElementType.REACH).stream()
                .map(Identifiable::getName).collect(Collectors.toList());
        var subbasinUnits = basin.getUnitSystem();

        // Sqlite dataset
        var path = basin.getGisStore().getDataSourcePath();
        var driver = ogr.GetDriverByName("SQLITE");
        var dsSqlite = driver.Open(path);
        var lyrSqReaches = dsSqlite.GetLayer("reach2d");

        // Parsing all the current reach names and fid for removal of stale reaches
        var existingReachesFids = new ArrayList<Long>();
        var existingReachNames = new ArrayList<String>();

        var feature = lyrSqReaches.GetNextFeature();
        while (feature != null) {
            var name = feature.GetFieldAsString("name");
            // Only reach features whose name matches a reach element are kept. Their FIDs mark which
            // features are current.
            if (reachNames.contains(name)) {
                existingReachesFids.add(feature.GetFID());
                existingReachNames.add(name);
            }
            feature = lyrSqReaches.GetNextFeature();
        }

        // Get rid of reaches for nonexisting reach elements
        oldReaches.removeIf(
                pr -> !pr.getUnits().equals(subbasinUnits)
        );

        oldReaches.removeIf(
                pr -> !reachNames.contains(pr.getName())
        );

        oldReaches.removeIf(
                pr -> !existingReachesFids.contains(pr.getFid())
        );

        oldReaches.removeIf(
                pr -> !existingReachNames.contains(pr.getName())
        );

        // Add new reaches for reach elements
        Set<Long> fComplemnt = oldReaches.stream()
                .map(Reach::getFid)
                .collect(Collectors.toSet());
        // The FIDs left over are features with no surviving cached reach, so only those are read
        // from the raster.
        Set<Long> fTemp = new HashSet<>(existingReachesFids);
        fTemp.removeAll(fComplemnt);
        if (!fTemp.isEmpty()) {
            // We have more reaches to process than those loaded in state
            var fReader = ReachFeatureReader.of(basin);

            fReader.addProgressListener(event -> {
                if (event.getPropertyName().equals("progress")) {
                    changeSupport.firePropertyChange("progress",
                            event.getOldValue(),
                            event.getNewValue());
                }
            });

            // Compute reaches and add to reaches set
            oldReaches.addAll(fReader.readReaches(fTemp));
        }

        // Cleaning up dataset pointer and writing data to disk
        driver.delete();
        dsSqlite.delete();
        lyrSqReaches.delete();

        // The result is always written to the database, even when nothing changed.
        ReachStatisticsWriter.builder()
                .setPath(path)
                .setReaches(oldReaches)
                .build()
                .write();
        return oldReaches;
    }

    public void addChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }
}
