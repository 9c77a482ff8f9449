package hms.model.basin.canopy;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Provides relationship between an interception method and an interception capacity grid.
 */
public abstract class InterceptionCapacityCanopy
extends InterceptionCapacityMethod {

    //
    //  MEMBER variables
    //

    private String interceptionCapacityGridName;

    protected InterceptionCapacityCanopy(Canopy owner) {
        super(owner);
    }
    private CropGrid interceptionCapacityGrid = null;
    private InterceptionCapacityLink interceptionCapacityLink = null;

    //  end of member variables
    ////////////////////////////////////////////

    //
    //  ACCESSORS
    //

    /**
     * @brief Get the name of the grid specification for the interception capacity grid
     * @return  The name of the grid specification
     */
    public synchronized String getInterceptionCapacityGridName () {
        return interceptionCapacityGridName;
    }

    //  end of Accessors

    /**
     * @brief Set the name of the grid specification for the interception capacity grid
     * @param specification    The name of the grid specification
     */
    public synchronized void setInterceptionCapacityGridName (String specification) {
        // Names equal under the collator change nothing. A null on either side always counts as a
        // change.
        if (this.interceptionCapacityGridName != null && specification != null && DataUtil.getCollator().compare(this.interceptionCapacityGridName, specification) == 0) {
            return;
        }
        // update the specification
        this.interceptionCapacityGridName = specification;
        // the name has changed, we must reconnect to the new grid
        interceptionCapacityGrid = null;
        // listen for changes to the new grid
        if (interceptionCapacityLink != null) {
            // The old listener is closed first, so the previous grid no longer refreshes this
            // method.
            interceptionCapacityLink.detach();
            interceptionCapacityLink = null;
        }
        if (interceptionCapacityGridName != null && interceptionCapacityGridName.length() > 0) {
            CropGrid grid = ProjectDataRegistry.getGridData().findGrid(interceptionCapacityGridName, DataType.STORAGE_CAPACITY);
            // A listener exists only when the named grid is registered. An empty or unknown name
            // leaves none.
            if (grid != null) {
                interceptionCapacityLink = new InterceptionCapacityLink(this, grid);
            }
        }
        // notify anyone who has registered an interest in this data
        propagateInterceptionCapacityGridName(interceptionCapacityGridName);
    }

    //  end of Public methods
    ////////////////////////////////////////////

    //
    //  Overrides
    //

    @Override
    public synchronized void setStoragePercent (int source) {
        // Requests to set the storage percent are ignored here.
        return;
    }

    //  end of Overrides
    ////////////////////////////////////////////

    //
    //  Internal methods
    //

    /**
     * @brief Validate the interception capacity grid reference
     * @return  The number of problems found
     */
    @Override
    public int getParameterCount () {
        // Counts problems with the grid reference and reports each one. An empty name, a grid that
        // is not found and a grid that is not cached each add one.
        int unspecified = 0;
        String basin = getOwner().getSubbasin().getName();
        String gridfile = getInterceptionCapacityGridName();
        if (gridfile == null || gridfile.length() == 0) {
            Object[] notification = {basin};
            reportMessage(45100, notification, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++unspecified;
        } else {
            // if the grid does not exist in memory, attempt to load it
            if (interceptionCapacityGrid == null) {
                // The lookup result is kept, so a grid that was found is not searched for again
                // until the name changes.
                interceptionCapacityGrid = ProjectDataRegistry.getGridData().findGrid(gridfile, DataType.STORAGE_CAPACITY);
            }
            if (interceptionCapacityGrid == null) {
                Object[] notification = {gridfile, basin};
                reportMessage (45101, notification, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++unspecified;
            } else if (!interceptionCapacityGrid.isCached()) {
                Object[] notification = {gridfile, basin};
                reportMessage (45102, notification, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++unspecified;
            }
        }
        return unspecified;
    }

    /**
     * @brief Copy interception capacity parameters from another interception option
     * @param source   Another interception method
     */
    @Override
    public synchronized void copyFrom (InterceptionCapacityMethod source) {
        // Only another InterceptionCapacityCanopy provides a grid name. Any other source leaves
        // this method unchanged.
        if (source instanceof InterceptionCapacityCanopy) {
            InterceptionCapacityCanopy sourceCanopy = (InterceptionCapacityCanopy) source;
            setInterceptionCapacityGridName (sourceCanopy.getInterceptionCapacityGridName());
        }
    }

    /**
     * @brief If the name matches our named interception capacity grid, update our grid specification
     * @param tableGroup       The current name of the grid
     * @param key       The new grid specification
     * @param type      The required grid type
     * @return          The number of interception capacity grids updated
     */
    @Override
    public int validateDataTextChange (String tableGroup, String key, DataType type) {
        // The base class count is kept, and one is added when our grid was the one renamed. Names
        // are matched with the collator, not by exact string.
        int count = super.validateDataTextChange (tableGroup, key, type);
        if (type.equals(DataType.STORAGE_CAPACITY)) {
            if (DataUtil.getCollator().equals(tableGroup, getInterceptionCapacityGridName())) {
                setInterceptionCapacityGridName (key);
                ++count;
            }
        }
        return count;
    }

    /**
     * @brief If the name matches our named interception capacity grid, clear our grid specification
     * @param tableGroup   The name of the grid whose specification has been deleted
     * @param type         The type of grid deleted
     * @return          The number of interception capacity grids updated
     */
    @Override
    public int validateDataText (String tableGroup, DataType type) {
        int count = super.validateDataText (tableGroup, type);
        if (type.equals(DataType.STORAGE_CAPACITY)) {
            if (DataUtil.getCollator().equals(tableGroup, getInterceptionCapacityGridName())) {
                // Clearing to empty makes getParameterCount report a missing grid through message
                // 45100.
                setInterceptionCapacityGridName ("");
                ++count;
            }
        }
        return count;
    }

    /**
     * @brief No parameters to be transformed or notified.
     * @param source Not used
     */
    @Override
    protected void notifyParameter (Parameter<?> source) {
        return;
    }

    /**
     * @brief Apply the interception capacity grid specification from parsed records
     * @param cache      The parsed records
     */
    @Override
    public void loadParameters(List<ParsedLine> cache) {
        String cmdName;
        // Records already used are skipped, and reading stops at EndCanopy. A later
        // InterceptionCapacityGrid key before that point replaces an earlier one.
        for (ParsedLine record : cache) {
            if (record.used)
                continue;
            cmdName = record.key;
            if (cmdName.equalsIgnoreCase("InterceptionCapacityGrid")) {
                setInterceptionCapacityGridName (record.value);
                record.used = true;
                continue;
            }
            if (cmdName.equalsIgnoreCase("EndCanopy"))
                return;
        }
    }

    /**
     * @brief Add a description of the interception capacity grid specification to the data summary
     * @param out  The destination for the description
     */
    @Override
    public synchronized void writeDescription (PrintWriter out) {
        super.writeDescription (out);
        // Nothing is written when no grid is named.
        if (interceptionCapacityGridName != null && interceptionCapacityGridName.length() > 0) {
            out.println ("     Interception Capacity Grid: " + interceptionCapacityGridName);
        }
    }

    //  end of Internal methods
    ////////////////////////////////////////////

    //
    //  ACTIONS
    //

    /**
     * @brief An interception capacity grid was modified, refresh the associated interception capacity itself
     */
    protected void refreshInterceptionCapacity () {
        // Grid edits only mark the owner dirty. The cached grid reference is kept as it is.
        getOwner().markDirty();
    }

    /**
     * @brief Inform listeners about modification to our interception capacity grid
     */
    private void propagateInterceptionCapacityGridName (final String fileName) {
        // Every name change, including one to empty, marks the owner dirty before the listeners
        // are told.
        getOwner().markDirty();
        this
                .copyListeners()
                .stream()
                .filter(InterceptionCapacityObserver.class::isInstance)
                .map(InterceptionCapacityObserver.class::cast)
                .forEach(child -> child.onInterceptionCapacityGridChanged(fileName));
    }

    //  end of Actions
    ////////////////////////////////////////////
}
