package hms.model.basin.reservoir;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.Reservoir;
import hms.model.data.AnnualPatternData;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A zone represents a section of the storage space in a reservoir.
 */
public class StorageZone  {

     /**
      * Guards the name, description, guide curve type and curve name fields. The listener list is
      * guarded separately by synchronizing on the list itself.
      */
     private final ReentrantLock lock = new ReentrantLock();

    /**
     * The owning reservoir element.
     */
    private final ReservoirEvent   basin;

    /**
     * The name of this zone.
     */
    private String                 name;

    /**
     * The description of this zone.
     */
    private String                 description;

    /**
     * Set whether the guide curve to base release decisions is a Storage,
     * Elevation guide curve.
     */
    private GuideCurveType guideCurveType;

    /**
     * The name of the daily guide curve to use for this zone.
     */
    private String                 topElevationCurveName;

    /**
     * The name of the storage guide curve to use for this zone.
     */
    private String                 storageGuideCurveName;

    /***
     * The list of collaborating objects defining different release rules
     * within this storage zone.
     */
    private final List<ReleaseRule>           zones;
    
    private AnnualPatternData dailyElevationCurve;
    private ReservoirElementListener dailyElevationTable;
    private AnnualPatternData         storageCurve;
    private AnnualPatternData         elevationCurve;
    private ReservoirElementListener storageTable;
  

    /**
     * Collection of objects listening for storage zone changes.
     */
    private final List<StorageZoneListener> listeners;
    
    public StorageZone(ReservoirEvent basin, String n) {
        this.basin = basin;
        name = n;
        description = "";
        guideCurveType = GuideCurveType.STORAGE;
        topElevationCurveName = "";
        storageGuideCurveName = "";
        this.zones = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * Copy constructor for a different owner. Each ReleaseRule is rebuilt against the new owner's
     * reservoir. Listeners and loaded curves are not carried over.
     */
    public StorageZone(StorageZone other, ReservoirEvent basin) {
        this.basin = basin;
        name = other.getName();
        description = other.getDescription();
        guideCurveType = other.getGuideCurveType();
        topElevationCurveName = other.getTopElevationCurveName();
        storageGuideCurveName = other.getStorageGuideCurveName();
        this.zones = new ArrayList<ReleaseRule>();
        for(ReleaseRule rr : other.getZones()) {
            this.zones.add(new ReleaseRule(rr, basin.getElement()));
        }
        this.listeners = new ArrayList<StorageZoneListener> ();
    }

    /**
     * Add an object that will listen for changes in this storage zone.
     *
     * @param listener
     */
    public void addListener(final StorageZoneListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove an object from the listener list.
     *
     * @param listener
     */
    public void removeListener(final StorageZoneListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns the owning basin element.
     *
     * @return
     */
    private ReservoirEvent getBasin() {
        return basin;
    }

    /**
     * Returns the reservoir of the owning basin element.
     *
     * @return
     */
    private Reservoir getModel() {
        return basin.getElement();
    }

    /**
     * Get the List of ReleaseRules in this zone.
     *
     * @return List
     */
    public List<ReleaseRule> getZones() {
        return zones;
    }

    /**
     * Add a ReleaseRule to the list.
     *
     * @param zone
     * @return boolean
     */
    public boolean addZone(ReleaseRule zone) {
        // Duplicates are judged by ReleaseRule.equals, so adding an equal rule twice leaves the
        // list unchanged and returns false.
        List<ReleaseRule> list = getZones();
        boolean found = false;
        for(ReleaseRule rr : list) {
            if(rr.equals(zone)) {
                found = true;
                break;
            }
        }
        boolean retValue = false;
        if(!found) {
            retValue = list.add(zone);
            if(retValue) fireZoneAdded(zone);
        }
        return retValue;
    }

    /**
     * Remove a ReleaseRule from the list.
     *
     * @param zone
     * @return boolean
     */
    public boolean removeZone(ReleaseRule zone) {
        boolean retValue = false;
        // Listeners get zoneRemoving before the rule leaves the list and zoneRemoved after it.
        // Removal goes through the iterator so the list is not modified during a for-each.
        for(Iterator<ReleaseRule> it = getZones().iterator(); it.hasNext(); ) {
            if(it.next().equals(zone)) {
                fireZoneRemoving(zone);
                it.remove();
                fireZoneRemoved(zone);
                retValue = true;
                break;
            }
        }
        return retValue;
    }

    /**
     * Forces the size of the zone list to N entries. If N is less than the current
     * number of zones, the excess are removed; if N is greater than the current
     * number of zones, new zones to make up the difference are added.
     *
     * @param count
     */
    public void setZoneCount(int count) {
        List<ReleaseRule>list = getZones();
        int size = list.size();
        int diff = count - size;
        // A negative count gives a negative diff. That removes every rule, since the loop runs
        // size - count times and stops once the list is empty.
        if(diff == 0) return;
        if(diff < 0) {
            // Count is less than the number of zones; remove excess.
            for(int i = count; i < size; i++) {
                // Always takes the last rule, so the leading rules keep their positions. Example:
                // size 5 and count 3 removes the rules at indexes 4 and then 3.
                removeZone(list.get(list.size() - 1));
            }
        } else {
            // Count is more than the number of zones: add new ones to increase zone count.
            for(int i = size; i < count; i++) {
                addZone(createZone(ReservoirRuleType.UNDEFINED));
            }
        }
    }

    /**
     * Create a new zone of the specified type.
     *
     * @return ReleaseRule
     */
    public ReleaseRule createZone(ReservoirRuleType type) {
        ReleaseRule zone = new ReleaseRule(getModel());
        zone.setType(type);
        return zone;
    }

    /**
     * Search the list for a Rule with the specified type.
     *
     * @param type
     * @return ReleaseRule
     */
    ReleaseRule findZone(ReservoirRuleType type) {
        // Returns the first rule of that type in list order, or null if none matches.
        ReleaseRule retValue = null;
        List<ReleaseRule> list = getZones();
        for(ReleaseRule rr : list) {
            if(rr.getType().equals(type)) {
                retValue = rr;
                break;
            }
        }
        return retValue;
    }

    /**
     * Get the name of this zone.
     *
     * @return String
     */
    public String getName() {
    	lock.lock();
        try {
        	return name;
        } finally {
        	lock.unlock();
        }
    }

    /**
     * Set the name of this zone.
     *
     * @param n
     */
    public void setName(final String n) {
        // Listeners are notified only after the lock is released, and only when the comparer found
        // the name actually different.
        boolean got_working_lock = false;
        lock.lock();
        try {
            if(!DataUtil.getNameComparer().equals(n, name)) {
                name = n;                
                got_working_lock = true;
            }
        } finally {
            lock.unlock();
            if(got_working_lock) {
                fireNameChanged(name);
            }
        }
    }

    /**
     * Get the description of this zone.
     *
     * @return String
     */
    public String getDescription() {
        lock.lock();
        try {   
            return description;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Set the description for this zone.
     *
     * @param d
     */
    public void setDescription(final String d) {
        boolean got_working_lock = false;
        lock.lock();
        try {   
            if(!DataUtil.getNameComparer().equals(d, description)) {
                description = d;
                got_working_lock = true;
            }
        } finally {            
            lock.unlock();
            if(got_working_lock) 
            	fireDescriptionChanged(description);
        }
    }

    /**
     * Get the GuideCurveType
     *
     * @return GuideCurveType
     */
    public GuideCurveType getGuideCurveType() {
    	lock.lock();
        try {
        	return guideCurveType;
        } finally {
        	lock.unlock();
        }
    }

    /**
     * Set the GuideCurveType
     *
     * @param type
     */
    public void setGuideCurveType(GuideCurveType type) {
        lock.lock();
        try {
        	// Changing the type clears the storage guide curve name, because a name chosen for one
        	// pattern type is looked up under the other type's data type.
        	if(type == this.guideCurveType) return;
            this.guideCurveType = type;
            fireGuideCurveTypeChanged(guideCurveType);
            setStorageGuideCurveName("");
        } finally {
        	lock.unlock();
        }
    }   

    /**
     * Get the name of the top guide curve.
     *
     * @return String
     */
    public String getTopElevationCurveName() {
        lock.lock();
        try {   
        	return topElevationCurveName;
        } finally {
        	lock.unlock();
        }
    }

    /**
     * Set the name of the top guide curve.
     *
     * @param name
     */
    public void setTopElevationCurveName(final String name) {
    	boolean got_working_lock = false;
        lock.lock();
        try {
            if(!DataUtil.getNameComparer().equals(name, topElevationCurveName)) {
                topElevationCurveName = name;
               // The old table listener is detached before the curve is looked up again, so the
               // owner is never attached to two daily elevation curves at once.
               if (dailyElevationTable != null) {
            		dailyElevationTable.detach();
            		dailyElevationTable = null;
               }
                // May return null when no pattern has that name. countErrors reports that case,
                // and elevationAt retries the lookup later.
                dailyElevationCurve = ProjectDataRegistry.getAnnualPatternData(topElevationCurveName, PairedDataType.DAILY_ELEVATION_PATTERN);
                if (dailyElevationCurve != null) {
                	dailyElevationTable = new ReservoirElementListener(getBasin(), dailyElevationCurve);
                }
                got_working_lock = true;
            }
        }finally {
            lock.unlock();
            if(got_working_lock) 
            	fireTopElevationCurveNameChanged(topElevationCurveName);
        }
    }

    /**
     * Get the name of the storage guide curve.
     *
     * @return String
     */
    public String getStorageGuideCurveName() {
    	lock.lock();
        try {
        	return storageGuideCurveName;
        } finally  {
        	lock.unlock();
        }
    }

    /**
     * Set the name of the storage guide curve.
     *
     * @param name
     */
    public void setStorageGuideCurveName(final String name) {
    	boolean got_working_lock = false;
        lock.lock();
        try {
            if(!DataUtil.getNameComparer().equals(name, storageGuideCurveName)) {
                storageGuideCurveName = name;
                if (storageTable != null) {
                	storageTable.detach();
                	storageTable = null;
                }
                // loadGuideCurve releases whichever curve was held, then loads by the current
                // guideCurveType. This is why the type must be set before the name when reading.
                AnnualPatternData pattern = loadGuideCurve();
                if (pattern != null) {
                	storageTable = new ReservoirElementListener(getBasin(), pattern);
                }
                got_working_lock  = true;
            }
        } finally {
        	lock.unlock();
        	if(got_working_lock )fireStorageGuideCurveNameChanged(storageGuideCurveName);
        }
    }
    
    /**
     * At most one of storageCurve and elevationCurve is non-null afterwards. The one that matches
     * guideCurveType is returned and may be null.
     */
    private AnnualPatternData loadGuideCurve() {
    	if (storageCurve != null) {
    		storageCurve.release();
    		storageCurve = null;
    	}
    	if (elevationCurve != null) {
    		elevationCurve.release();
    		elevationCurve = null;
    	}
    	if (GuideCurveType.ELEVATION == guideCurveType) {
    		elevationCurve = ProjectDataRegistry.getAnnualPatternData(storageGuideCurveName, PairedDataType.ELEVATION_PATTERN);
    		return elevationCurve;
    	} else {
    		storageCurve = ProjectDataRegistry.getAnnualPatternData(storageGuideCurveName, PairedDataType.STORAGE_PATTERN);
    		return storageCurve;
    	}
    }

    /**
     * Read and configure this StorageZone from stored Properties.
     *
     * @param props
     */
    public void readProperties(final List<ParsedLine> props) {
        // Consumes lines up to and including EndStorageZone, marking each as used. Lines already
        // used are skipped, so nested ReleaseRule records read by loadRecords are not handled
        // twice.
        Iterator<ParsedLine> it = props.iterator();
        ParsedLine pl;
        while(it.hasNext()) {
            pl = it.next();
            if(pl.used) continue;
            if(pl.key.equalsIgnoreCase("StorageZone")) {
                // A blank StorageZone value keeps the name given to the constructor.
                if(!pl.value.isBlank()) {
                    setName(pl.value);
                }
                pl.used = true;
            } else if(pl.key.equalsIgnoreCase("Description")) {
                setDescription(pl.value);
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("TopElevationCurveName")) {
                setTopElevationCurveName(pl.value);
                pl.used = true;
            } else if(pl.key.equalsIgnoreCase("GuideCurveType")) {
                setGuideCurveType(GuideCurveType.fromString(pl.value));
                pl.used = true;
            } else if(pl.key.equalsIgnoreCase("StorageGuideCurveName")) {
                setStorageGuideCurveName(pl.value);
                pl.used = true;
            } else if(pl.key.equalsIgnoreCase("ReleaseRule")) {
                // The rule reads its own records from the shared list. This loop does not mark the
                // ReleaseRule line, so that mark is left to loadRecords.
                ReleaseRule zone = new ReleaseRule(getModel());
                zone.loadRecords(props);
                addZone(zone);
            } else if(pl.key.equalsIgnoreCase("EndStorageZone")){
            	pl.used = true;
            	break;
            }
        }
    }

    /**
     * Write this StorageZone to the specified PrintWriter.
     *
     * @param pw the PrintWriter to write to.
     */
    public void write(final PrintWriter pw) {
        // Report output, not the format readProperties parses. Empty curve names are left out.
        pw.println();
        pw.println("     Storage Zone: " + getName());
        pw.println("     Description: " + getDescription());
        String s = getTopElevationCurveName();
        if(s != null && s.length() > 0) {
            pw.println("     Top Elevation Curve Name: " + s);
        }
        pw.println("     Guide Curve Type: "+guideCurveType);
        s = getStorageGuideCurveName();
        if(s != null && s.length() > 0) {
            pw.println("     Storage Guide Curve Name: " + s);
        }
        for(ReleaseRule r : getZones()) {
            r.writeReport(pw);
        }
        pw.println("     End Storage Zone: " + getName());
    }

    /**
     * Listeners are called on a snapshot, so a listener may add or remove listeners during a
     * callback without a concurrent modification error.
     */
    private List<StorageZoneListener> copyListeners() {
        List<StorageZoneListener> retValue = new ArrayList<StorageZoneListener>();
        synchronized(listeners) {
            for(StorageZoneListener o : listeners) {
                retValue.add(o);
            }
        }
        return retValue;
    }

    /**
     * Returns the total error count. Each problem also posts one message to the reservoir. An
     * invalid pattern or rule adds its own error count, not just 1.
     */
    public int countErrors() {
        int errorCount = 0, c;
        Reservoir basin = getModel();
        Object[] errArgs = { getName(), basin.getName() };
        AnnualPatternData pattern;
        String name = getTopElevationCurveName();
        if (name == null || name.isEmpty()) {
        	// top elevation curve not specified
            basin.addMessage(49705, errArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else {
        	pattern = ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.DAILY_ELEVATION_PATTERN);
        	if (pattern == null) {
        		Object[] args = {name, getName(), basin.getName(), basin.getType().name()};
        		// top elevation curve not found
                basin.addMessage(49706, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
        	} else {
        		c = pattern.countErrors();
        		if (c > 0) {
        			Object[] args = {name, getName(), basin.getName()};
        			// top elevation curve invalid
        			basin.addMessage(49707, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount += c;
        		}
        	}
        }

        name = getStorageGuideCurveName();
        if (name == null || name.isEmpty()) {
        	// guide curve not specified
            basin.addMessage(49700, errArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else {
        	// The pattern is looked up under the data type that matches guideCurveType, the same
        	// way loadGuideCurve does it.
        	pattern = (GuideCurveType.ELEVATION == guideCurveType ?
            		ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.ELEVATION_PATTERN) :
            		ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.STORAGE_PATTERN));
        	if (pattern == null) {
        		Object[] args = {name, getName(), basin.getName(), basin.getType().name()};
        		// guide curve not found
                basin.addMessage(49701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
        	} else {
        		c = pattern.countErrors();
        		if (c > 0) {
        			Object[] args = {name, getName(), basin.getName()};
        			// guide curve invalid
        			basin.addMessage(49702, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount += c;
        		}
        	}
        }
        Iterator<ReleaseRule> it = this.getZones().iterator();
        while(it.hasNext()) {
            ReleaseRule zone = it.next();
            c = zone.validate();
            if(c > 0) {
                // invalid release rule in this zone
                basin.addMessage(49704, errArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount += c;
            }
        }
        return errorCount;
    }
    
	double elevationAt(LocalDateTime t) {
		// Interpolates the daily pattern at time t, using mode 2 of AnnualPatternData.valueAt.
		return getDailyElevationCurve().valueAt(t, 2);
	}

	private AnnualPatternData getDailyElevationCurve() {
		if (dailyElevationCurve == null)
			dailyElevationCurve = ProjectDataRegistry.getAnnualPatternData(this.getTopElevationCurveName(), PairedDataType.DAILY_ELEVATION_PATTERN);
		return dailyElevationCurve;
	}
	
	/**
	 * A storage curve value is multiplied by 1000, so 12.5 on the curve becomes 12500. An
	 * elevation curve is converted to storage through the owner. Any other type gives NaN.
	 */
	double storageAt(LocalDateTime t) {
		if (guideCurveType == GuideCurveType.STORAGE) {
			return 1000d*getStorageCurve().valueAt(t, 2);
		}
		if (guideCurveType == GuideCurveType.ELEVATION) {
			double elevation = getElevationCurve().valueAt(t, 2);
			return basin.lookupElevation(elevation);
		}
		return Double.NaN;	
	}
	
	private AnnualPatternData getStorageCurve() {
		if (storageCurve == null)
			storageCurve = ProjectDataRegistry.getAnnualPatternData(this.getStorageGuideCurveName(), PairedDataType.STORAGE_PATTERN);
		return storageCurve;
	}
	
	private AnnualPatternData getElevationCurve() {
		if (elevationCurve == null)
			elevationCurve = ProjectDataRegistry.getAnnualPatternData(this.getStorageGuideCurveName(), PairedDataType.ELEVATION_PATTERN);
		return elevationCurve;
	}

    /******************** Notification methods ********************/

    /**
     * Method fireZoneAdded
     *
     * @param zone
     */
    private void fireZoneAdded(final ReleaseRule zone) {
        // Listeners are notified first, then the reservoir model is notified through
        // notifyDeleted.
        List<StorageZoneListener> list = copyListeners();
        for(StorageZoneListener szl : list) {
            szl.zoneAdded(zone);
        }
        getModel().notifyDeleted();
    }

    /**
     * Method fireZoneRemoving
     *
     * @param zone
     */
    private void fireZoneRemoving(final ReleaseRule zone) {
        List<StorageZoneListener> list = copyListeners();
        for(Iterator<StorageZoneListener> it = list.iterator(); it.hasNext(); ) {
            (it.next()).zoneRemoving(zone);
        }
        getModel().notifyDeleted();
    }

    /**
     * Method fireZoneRemoved
     *
     * @param zone
     */
    private void fireZoneRemoved(final ReleaseRule zone) {
        List<StorageZoneListener> list = copyListeners();
        for(StorageZoneListener szl : list) {
            szl.zoneRemoved(zone);
        }
    }

    /**
     * Method fireNameChanged
     *
     * @param name
     */
    private void fireNameChanged(final String name) {
        List<StorageZoneListener> list = copyListeners();
        for(StorageZoneListener szl : list) {
            szl.nameChanged(name);
        }
    }

    /**
     * Method fireDescriptionChanged
     *
     * @param description
     */
    private void fireDescriptionChanged(final String description) {
        List<StorageZoneListener> list = copyListeners();
        for(StorageZoneListener szl : list) {
            szl.descriptionChanged(description);
        }
    }

    /**
     * Fires notifications to all listeners that the top elevation curve name has been changed.
     *
     * @param name
     */
    private void fireTopElevationCurveNameChanged(final String name) {
        List<StorageZoneListener> list = copyListeners();
        for(StorageZoneListener szl : list) {
            szl.storageGuideCurveNameChanged(name);
        }
    }

    /**
     * Fires notifications to all listeners that the storage guide curve name has been changed.
     *
     * @param name
     */
    private void fireStorageGuideCurveNameChanged(String name) {
        List<StorageZoneListener> list = copyListeners();
        for(StorageZoneListener szl : list) {
            szl.topElevationCurveNameChanged(name);
        }
    }
    
    private void fireGuideCurveTypeChanged(GuideCurveType type) {
    	for(StorageZoneListener l : copyListeners())
    		l.guideCurveTypeChanged(type);
    }
}
