package hms.model.basin;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.BasinEditorBase;
import hms.model.Identifiable;
import hms.model.data.DataSource2;
import hms.model.data.SeriesKey;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.project.ElementType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Representation of a land surface location.
 */
public class LandSurfacePoint extends Identifiable {
    
    private static Logger logger = Logger.getLogger(LandSurfacePoint.class.getName());

    private BasinModel2 container;
    private String subbasinName;
    private List<SeriesKey> gages;
    /**
     * The cache maps keys to registry entries. Only lookups that succeed are cached, so a gage
     * missing from the registry is searched again each time.
     */
    private Map<SeriesKey, DataEntry> gageCache;
    /**
     * This lock guards the gages list and the cache; listener notifications are sent while it is
     * held.
     */
    private ReentrantLock lock;

    public LandSurfacePoint(String _name, BasinModel2 _model, double _lat, double _lon,
            double _mapDistToDSOutlet,
            double _longestReachUSDist) {
        super(_name, _model.getProjectRoot(), _lat, _lon, _mapDistToDSOutlet,
                _longestReachUSDist);
        this.container = _model;
        this.subbasinName = "";
        this.gages = new ArrayList<>();
        this.gageCache = new HashMap<>();
        this.lock = new ReentrantLock();
    }
    
    public LandSurfacePoint( LandSurfacePoint other, BasinModel2 _model ) {
        super(other);
        this.container = _model;
        this.subbasinName = other.getSubbasinName();
        // the lock must exist before copyGages acquires it
        this.lock = new ReentrantLock();
        other.lock.lock();
        try {
            this.gages = this.copyGages( other.getGages());
        } finally {
            other.lock.unlock();
        }
        // The cache starts empty in a copy, so entries are not shared with the source point.
        this.gageCache = new HashMap<>();
    }
    
    @Override
    public void dispose() {
        this.container = null;
        super.dispose();
    }

    public void setSubbasinName(String subbasin) {
        // Names that compare equal under the project name comparator cause no change and send no
        // notification.
        if (DataUtil.getNameComparator().equals( this.subbasinName, subbasin)) {
            return;
        }
        this.subbasinName = subbasin;
        this.notifySubbasinRenamed(this.subbasinName);
    }
    
    void onSubbasinRenamed( String oldName, String newName ) {
        // Only points whose subbasin matches the old name follow the rename.
        if (DataUtil.getNameComparator().equals( this.getSubbasinName(), oldName)) {
            this.setSubbasinName( newName );
        }
    }

    @Override
    public ElementType getProjectSettings() {
        return ElementType.LAND_SURFACE_POINT;
    }

    public int validate() {
        int errors = 0;

        // does the sp have a valid latitude
        if (!getLatitude().isSet()) {
            errors++;
            Object[] args = {this.getName()};
            this.reportError( 46452, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        }

        // does the sp have a valid longitude
        if (!getLongitude().isSet()) {
            errors++;
            Object[] args = {this.getName()};
            this.reportError( 46453, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        }

        // does the sp have an assigned subbasin
        String subbasin = getSubbasinName();
        // A missing subbasin counts as a warning and is not added to the error count.
        if ((subbasin == null) || subbasin.isEmpty()) {
            Object[] args = {this.getName()};
            this.reportError( 46454, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
        }
        
        // The argument array is reused for every gage. Slot 2 holds the element name, and slot 3
        // is set only for the not-found message.
        Object[] args = new Object[4];
        args[2] = this.getName();
        for (SeriesKey gage : getGages()) {
            DataEntry ge = lookupGage(gage);
            if (ge == null) {
                args[0] = gage.getPathType().getDisplayName();
                args[1] = gage.getName();
                args[3] = this.getModel().name();
                this.reportError( 46450, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                errors++;
                continue;
            }
            int gageError = ge.getIndex();
            // A positive index on the entry is treated as an error count and added to the total.
            if (gageError > 0) {
                args[0] = gage.getPathType().getDisplayName();
                args[1] = gage.getName();
                this.reportError( 46451, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                errors += gageError;
            }
                
        }

        return errors;
    }

    /**
     * Finds a gage data entry in the project's gage data registry.
     * 
     * <p>This method first checks a cache of previously looked-up gage entries before searching the project registry.</p>
     * 
     * <p>This method is thread-safe.</p>
     *
     * @param gage key of gage entry being searched
     * @return  data entry for gage or {@code null} if gage not found
     */
    DataEntry lookupGage(SeriesKey gage) {
        this.lock.lock();
        try {
            DataEntry gageEntry = null;
            // Uses containsKey so a cached entry is returned without searching the registry again.
            if (gageCache.containsKey(gage)) {
                gageEntry = gageCache.get(gage);
            } else {
                gageEntry = ProjectDataRegistry.getGageData().getTypedElement(gage.getName(), gage.getPathType());
                if (gageEntry != null) {
                    gageCache.put(gage, gageEntry);
                }
            }
            return gageEntry;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Returns name of subbasin containing this land-surface point.
     *
     * @return name of subbasin containing this land-surface point or empty
     * string if not set.
     */
    public String getSubbasinName() {
        return this.subbasinName;
    }

    Subbasin getSubbasin() {
        return (Subbasin) getModel().getElement(this.getSubbasinName());
    }
    
    private BasinModel2 getModel() {
        return container;
    }
    
    private void reportError(int msgId, Object[] args, ErrorLevel level, ErrorDestination destination) {
      this.getModel().report( msgId, args, level, destination );
    }

    private List<SeriesKey> getGages() {
        return this.gages;
    }
    private Map<SeriesKey, DataEntry> getGageCache() {
        return this.gageCache;
    }
    
    private List<SeriesKey> copyGages( List<SeriesKey> otherGages ) {
        this.lock.lock();
        try {
            List<SeriesKey> copy = new ArrayList<>();
            for (SeriesKey key : otherGages) {
                copy.add( new SeriesKey(key));
            }
            return copy;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Adds gage to list.
     *
     * <p>This method is thread-safe.</p>
     *
     * @param gageName name of gage
     * @param gageType type of gage
     * @return {@code true} if gage added
     */
    public boolean addGage(String gageName, GageType gageType) {
        this.lock.lock();
        try {
            SeriesKey newKey = new SeriesKey(gageName, gageType);
            // A gage already in the list is rejected, so one point never holds the same key twice
            // through this method.
            for (SeriesKey oldKey : this.getGages()) {
                if (oldKey.equals(newKey)) {
                    return false;
                }
            }
            boolean added = this.getGages().add(newKey);
            if (added) {
                this.notifyGageAdded(newKey);
            }
            return added;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Initializes land-point from list of parsed records.
     *
     * <p>This method indicates to the calling object that an "end" keyword has
     * been reached by setting the {@code used} state for the associated
     * {@code ParsedLine} instance.</p>
     *
     * @param lines parsed records to examine
     */
    public void loadProperties(List<ParsedLine> lines) {
        this.applyProperties(lines);
        GageType gageType = GageType.UNKNOWN;
        String gageName = "";

        // Lines already marked used by readProperties or by an earlier block are skipped.
        for (ParsedLine pl : lines) {
            if (pl.used){
                continue; // skip line
            }
            if (pl.key.equalsIgnoreCase("SubbasinName")) {
                this.setSubbasinName(pl.value);
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("GageType")) {
                gageType = GageType.fromName(pl.value);
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("GageName")) {
                gageName = pl.value;
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("EndLand-SurfacePoint")) {
                pl.used = true;
                // Returning at the end keyword leaves lines after this block unused for the
                // caller.
                return;
            }
            // remember that last block of gage keywords is not followed
            // by another gage type keyword, need to check for completion
            // on every pass
            if (!(gageName.isEmpty() || gageType.equals(GageType.UNKNOWN))) {
                this.addGage(gageName, gageType);

                // blank gage values to begin another addition
                gageName = "";
                gageType = GageType.UNKNOWN;
            }
        }
    }
    
    /**
     * Writes element to project file.
     *
     * @param writer destination for output
     */
    @Override
    public void writeDetails(PrintWriter writer) {
        writer.println();

        super.writeDetails(writer);

        // The name written is the one from the resolved subbasin, so an unresolved name is left
        // out of the file.
        Subbasin sb = this.getSubbasin();
        if (sb != null) {
            writer.println("     Subbasin Name: " + sb.getSubbasinName());
        }
        
        this.lock.lock();
        try {
            for (SeriesKey gage : this.getGages()) {
                writer.println("     Gage Type: " + gage.getPathType());
                writer.println("     Gage Name: " + gage.getName());
            }
        } finally {
            this.lock.unlock();
        }

        writer.println("End Land-Surface Point:");
    }

    public void populateGageRecords(DataSource2 recordSet) {
        this.lock.lock();
        try {
            for (SeriesKey gage : this.getGages()) {
                // Gages with a null or empty name get no reference.
                if (gage.getName() == null || gage.getName().isEmpty()) {
                    continue;
                }
                GageReference ref;
                try {
                    DataEntry gageRecord = null;
                    if (this.gageCache.containsKey(gage)) {
                        gageRecord = this.gageCache.get(gage);
                    }
                    if (gageRecord != null) {
                        ref = new GageReference(recordSet, gage.getName(), gage.getPathType(),
                                gageRecord);
                    } else {
                        ref = new GageReference(recordSet, gage.getName(), gage.getPathType());
                    }
                } catch (NullPointerException e) {
                    logger.log( Level.WARNING, e, e::getMessage);
                    ref = new GageReference(recordSet, gage.getName(), gage.getPathType());
                }
                recordSet.addReference(ref);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Renames all gages matching original name and gage type to the specified
     * new name.
     *
     * <p>This method is thread-safe.</p>
     *
     * @param originalName original name of gage
     * @param newName new name of gage
     * @param gt gage type being renamed
     * @return number of results changed.
     */
    public int renameGage(String originalName, String newName, GageType gt) {
        int changes = 0;
        this.lock.lock();
        try {
            for (SeriesKey oldKey : this.getGages()) {
                if (oldKey.getPathType().equals(gt) && DataUtil.getNameComparator().equals(originalName, oldKey.getName())) {
                    // Keys are changed in place without notifying listeners; any cached entry is
                    // dropped first so the renamed key is looked up again.
                    this.getGageCache().remove(oldKey);
                    oldKey.setName(newName);
                    changes++;
                } 
            }
            return changes;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Removes gage from element based on gage type and name.
     *
     * <p>If multiple gages of same type and name are in the element
     * <b>all</b> instances of the gage are removed.</p>
     *
     * <p>This method is thread-safe.</p>
     *
     * @param gageName name of gage
     * @param gageType type of gage
     * @return number of gage keys removed
     */
    public int removeGage(String gageName, GageType gageType) {
        int changes = 0;
        this.lock.lock();
        try {
            Iterator<SeriesKey> git = this.getGages().iterator();
            while (git.hasNext()) {
                SeriesKey gage = git.next();
                if (gage.getPathType().equals(gageType) && DataUtil.getNameComparator().equals(gageName, gage.getName())) {
                    git.remove();
                    // The cache entry is removed too, so the next lookup of a re-added key goes
                    // back to the registry.
                    this.getGageCache().remove(gage);
                    this.notifyGageRemoved(gage);
                    changes++;
                } 
            }
            return changes;
        } finally {
            this.lock.unlock();
        }
    }


    private List<GageChangeListener> getGageChangeListeners() {
        // The listeners are copied under the listeners monitor so callbacks run without holding
        // it.
        List<GageChangeListener> result = new ArrayList<>();
        synchronized (this.listeners) {
            for (BasinEditorBase listener : this.listeners) {
                if (listener instanceof GageChangeListener) {
                    result.add((GageChangeListener) listener);
                }
            }
        }
        return result;
    }

    private void notifyGageAdded(SeriesKey gage) {
        List<GageChangeListener> listenerList = this.getGageChangeListeners();
        for (GageChangeListener listener : listenerList) {
            listener.onGageAdded(gage);
        }
    }

    private void notifyGageRemoved(SeriesKey gage) {
        List<GageChangeListener> listenerList = this.getGageChangeListeners();
        for (GageChangeListener listener : listenerList) {
            listener.onGageRemoved(gage);
        }
    }
    
    private void notifySubbasinRenamed(String name) {
        List<GageChangeListener> listenerList = this.getGageChangeListeners();
        for (GageChangeListener listener : listenerList) {
            listener.onSubbasinNameChanged( name );
        }
    }

}
