/*
 * Binds a canopy's crop coefficient method to a named crop coefficient grid held in the project
 * grid registry. The grid name is the shared state: the setter, parsed records, copies and
 * registry rename or delete events all go through setCropCoefficientGridName. That setter drops
 * the cached grid, swaps the change listener and notifies observer children. The grid itself is
 * looked up lazily, by getStatus during validation and by loadCropCoefficient when a subclass asks
 * for its data source, and it is kept until the name changes again.
 */
package hms.model.basin.canopy;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Subbasin;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public abstract class CropCoefficientCanopy2
extends CropCoefficientMethod {

    //
    //  MEMBER variables
    //

    private String cropCoefficientGridName;
    /**
     * Cached lookup result; null means the grid has not been found yet or a name change
     * invalidated it, so the next getStatus or loadCropCoefficient searches the registry again.
     */
    private CropGrid cropCoefficientGrid = null;
    /**
     * Listener attached to the named grid while that grid exists in the registry; it is detached
     * and replaced whenever the name changes.
     */
    private CropCoeffTableListener cropCoefficientLink = null;

    //  end of member variables
    ////////////////////////////////////////////

    //
    //  CONSTRUCTORS
    //

    public CropCoefficientCanopy2 (Canopy owner) {
        super (owner);
        // Starts with an empty name, which getStatus reports as an unspecified grid.
        cropCoefficientGridName = "";
    }

    /**
     * Copies only the grid name; the cached grid stays null so the copy looks it up on first use,
     * and no observers are notified.
     */
    public CropCoefficientCanopy2 (CropCoefficientCanopy2 source, Canopy owner) {
        super (owner);
        cropCoefficientGridName = source.getCropCoefficientGridName();
        cropCoefficientGrid = null;
        cropCoefficientLink = null;
        if (cropCoefficientGridName != null && cropCoefficientGridName.length() > 0) {
            // A listener is attached only if the registry already holds a crop coefficient grid of
            // that name; otherwise the name is kept without a link.
            CropGrid grid = ProjectDataRegistry.getGridData().findGrid(cropCoefficientGridName, DataType.CROP_COEFFICIENT);
            if (grid != null)
                cropCoefficientLink = new CropCoeffTableListener (this, grid);
        }
    }

    //  end of constructors and initializers
    ////////////////////////////////////////////

    //
    //  Public methods
    //

    //  Accessors

    public String getCropCoefficientGridName  () {
        return cropCoefficientGridName;
    }

    //  end of Accessors

    public void setCropCoefficientGridName (String source) {
        // Proceeds when either name is null or the collator ranks the two names as different, so
        // setting an equal name does nothing and sends no notification.
        if (cropCoefficientGridName == null || source == null || DataUtil.getCollator().compare(this.cropCoefficientGridName, source) != 0) {
            this.cropCoefficientGridName = source;
            // Forget the old grid so the next lookup resolves the new name.
            cropCoefficientGrid = null;
            if (cropCoefficientLink != null) {
                // Detach the old listener before attaching a new one so events from the previous
                // grid stop reaching this method.
                cropCoefficientLink.detach();
                cropCoefficientLink = null;
            }
            if (cropCoefficientGridName != null && cropCoefficientGridName.length() > 0) {
                CropGrid grid = ProjectDataRegistry.getGridData().findGrid(cropCoefficientGridName, DataType.CROP_COEFFICIENT);
                if (grid != null)
                    cropCoefficientLink = new CropCoeffTableListener (this, grid);
            }
            // Runs after the listener swap, and also for an empty or unknown name, so observers
            // learn of clears as well as renames.
            propagateCropCoefficientGridName (cropCoefficientGridName);
        }
    }

    @Override
    public synchronized void setOption (int source) {
        return;
    }

    //  end of Public methods
    ////////////////////////////////////////////

    //
    //  Validation and data references
    //

    @Override
    public int getStatus () {
        // Counts problems rather than stopping at the first: a non-gridded subbasin and a grid
        // problem each add one, so the result ranges from 0 to 2.
        int errors = 0;
        Subbasin subbasin = getBasin().getSubbasin();
        String basin = subbasin.getName();
        if (!subbasin.isGridded()) {
            Object[] notification = {basin};
            reportMessage (45163, notification, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        String gridfile = getCropCoefficientGridName();
        // Exactly one of three grid errors can apply: empty name (45160), name not found in the
        // registry (45161), or found but not cached (45162).
        if (gridfile.length() > 0) {
            /* if the grid does not exist in memory, attempt to load it */
            if (cropCoefficientGrid == null) {
                cropCoefficientGrid = ProjectDataRegistry.getGridData().findGrid(gridfile, DataType.CROP_COEFFICIENT);
            }
            if (cropCoefficientGrid == null) {
                Object[] notification = {gridfile, basin};
                reportMessage (45161, notification, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            } else if (!cropCoefficientGrid.isCached()) {
                Object[] notification = {gridfile, basin};
                reportMessage (45162, notification, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        else {
            Object[] notification = {basin};
            reportMessage (45160, notification, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    @Override
    public int readTablePair (String tableGroup, String key, DataType type) {
        // Adds one to the parent's count when the crop coefficient grid renamed from tableGroup to
        // key is the one this method names.
        int count = super.readTablePair (tableGroup, key, type);
        if (type.equals(DataType.CROP_COEFFICIENT)) {
            if (DataUtil.getCollator().equals(tableGroup, getCropCoefficientGridName())) {
                setCropCoefficientGridName (key);
                ++count;
            }
        }
        return count;
    }

    @Override
    public int readTable (String tableGroup, DataType type) {
        int count = super.readTable (tableGroup, type);
        if (type.equals(DataType.CROP_COEFFICIENT)) {
            if (DataUtil.getCollator().equals(tableGroup, getCropCoefficientGridName())) {
                // A deleted grid clears the name, which releases the listener and tells observers
                // the grid is now unspecified.
                setCropCoefficientGridName ("");
                ++count;
            }
        }
        return count;
    }

    //  end of Validation and data references
    ////////////////////////////////////////////

    //
    //  Internal methods
    //

    @Override
    public synchronized void copyFrom (CropCoefficientMethod source) {
        // Sources of another kind leave this method unchanged.
        if (source instanceof CropCoefficientCanopy2) {
            CropCoefficientCanopy2 sourceCanopy = (CropCoefficientCanopy2) source;
            setCropCoefficientGridName (sourceCanopy.getCropCoefficientGridName());
        }
    }

    @Override
    public void applyRecords (List<ParsedLine> cache) {
        String cmdName;
        for (ParsedLine record : cache) {
            // Records already consumed by another reader are skipped; this reader marks the one it
            // applies.
            if (record.used)
                continue;
            cmdName = record.key;
            if (cmdName.equalsIgnoreCase("CropCoefficientGridName")) {
                setCropCoefficientGridName (record.value);
                record.used = true;
                continue;
            }
            // Stops at the end of the canopy block so later records in the cache are not read; if
            // no end marker appears, the whole list is scanned.
            if (cmdName.equalsIgnoreCase("EndCanopy"))
                return;
        }
    }

    @Override
    public synchronized void writeSummary (PrintWriter out) {
        super.writeSummary (out);
        // Prints the name line only when a name is set.
        if (cropCoefficientGridName.length() > 0) {
            out.println ("     Crop Coefficient Grid Name: " + cropCoefficientGridName);
        }
    }

    //  end of Internal methods
    ////////////////////////////////////////////

    //
    //  Actions
    //

    /**
     * Inform listeners about modification to our crop coefficient grid
     */
    private void propagateCropCoefficientGridName (final String fileName) {
        // The subbasin is marked dirty before observers run.
        getBasin().getSubbasin().markDirty();
        // Only children that are CropCoefficientObserver instances are told of the new name; other
        // children are ignored.
        this
                .copyChildren()
                .stream()
                .filter(CropCoefficientObserver.class::isInstance)
                .map(CropCoefficientObserver.class::cast)
                .forEach(partner -> partner.onCropCoefficientGridChanged(fileName));
    }

    //  end of Actions
    ////////////////////////////////////////////

    //
    //  Services offered
    //

    /**
     * @brief Get the crop coefficient grid, loading it if necessary.
     * @return     A crop coefficient grid cache, or null if it can't be loaded.
     */
    protected CropGrid getDataSource () {
        // Delegates to loadCropCoefficient so subclasses get the same lazy lookup and error
        // report.
        return loadCropCoefficient();
    }

    protected CropGrid loadCropCoefficient () {
        // Searches the registry only while no grid is cached; once a grid is found, later calls
        // return it without another lookup.
        if (cropCoefficientGrid == null) {
            // update the reference to the cached grid
            CropGrid cache = null;
            String cacheName = getCropCoefficientGridName();
            if (cacheName != null && cacheName.length() > 0) {
                cache = ProjectDataRegistry.getGridData().findGrid(cacheName, DataType.CROP_COEFFICIENT);
            }
            // complain about missing grid caches
            if (cache == null) {
                // Reports 45161 on each call in which the lookup fails, including when the name is
                // empty; the null result leaves the cache empty, so the search is retried next
                // time.
                Object[] notification = {cropCoefficientGridName, getBasin().getSubbasin().getName()};
                ErrorProcessor.notifyError(45161, notification, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            cropCoefficientGrid = cache;
        }
        return cropCoefficientGrid;
    }

    //  end of Services offered
    ////////////////////////////////////////////

    public String getGridName() {
        // Generic names for the same grid name, so the setter's listener and notification work
        // also applies through these.
        return getCropCoefficientGridName();
    }

    public void setGridName(String source) {
        setCropCoefficientGridName(source);
    }
}
