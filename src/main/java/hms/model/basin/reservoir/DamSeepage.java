package hms.model.basin.reservoir;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.hydraulics.StructureDataListener;
import hms.model.basin.hydraulics.StructureType;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Dam seepage whose flows come from two stage-flow tables found by name. The pool-to-tailwater
 * table is required and the tailwater-to-pool table is optional. Each name keeps a listener on its
 * table while that table exists.
 */
public class DamSeepage extends DamSeepageBase {
    private static final Logger LOGGER = Logger.getLogger(DamSeepage.class.getName());
    /**
     * Name of the stage-flow table for seepage from the pool to the tailwater.
     */
    private String poolToTailwaterTableName;
    /**
     * Name of the stage-flow table for seepage from the tailwater to the pool.
     */
    private String tailwaterToPoolTableName;
    private StructureDataListener poolToTailwaterRating;
    private StructureDataListener tailwaterToPoolRating;
    /**
     * Smallest stage of the pool-to-tailwater table. The most negative float value means it is not
     * yet computed. It is reset whenever either table name changes or the basin refreshes.
     */
    private double cachedMinimum;

    public DamSeepage(BasinElement2 model) {
        super(model);
        poolToTailwaterTableName = "";
        tailwaterToPoolTableName = "";
        poolToTailwaterRating = null;
        tailwaterToPoolRating = null;
        // The most negative float value marks the minimum as not computed. The same value marks a
        // missing stage or flow throughout this class.
        cachedMinimum = -3.4028234663852886E38;
    }

    /**
     * Copies the names and attaches new listeners to the tables the source resolves. The cached
     * minimum is not copied, so it is recomputed on first use.
     */
    public DamSeepage(DamSeepage seepage, BasinElement2 model) {
        super(seepage, model);
        this.poolToTailwaterTableName = seepage.poolToTailwaterTableName;
        this.tailwaterToPoolTableName = seepage.tailwaterToPoolTableName;
        this.poolToTailwaterRating = null;
        if (this.poolToTailwaterTableName != null && this.poolToTailwaterTableName.length() > 0) {
            // Resolved through the source with lookup by name, so a table is found even when the
            // source's rating is not attached.
            final DataObserver table = seepage.poolToTailwaterTable(true);
            if (table != null) {
                this.poolToTailwaterRating = new StructureDataListener(this,
                        table);
            }
        }
        this.tailwaterToPoolRating = null;
        if (this.tailwaterToPoolTableName != null && this.tailwaterToPoolTableName.length() > 0) {
            final DataObserver table = seepage.tailwaterToPoolTable(true);
            if (table != null) {
                this.tailwaterToPoolRating = new StructureDataListener(this,
                        table);
            }
        }
        this.cachedMinimum = -3.4028234663852886E38;
    }

    @Override
    public StructureType getStructureType() {
        return StructureType.TABULAR_DAM_SEEPAGE;
    }

    /**
     * Retrieves the pool to tailwater rating table for this DamSeepage,
     * optionally looking the table up by its stored name when no rating is
     * attached.
     *
     * @param makeOldTable Whether to look the table up by name when no rating is attached
     * @return The pool to tailwater table associated with this item, or
     * {@code null} if none is found.
     */
    private DataObserver poolToTailwaterTable(final boolean makeOldTable) {
        DataObserver table = null;
        try {
            // A null rating throws here, and catching that is what switches to the lookup by name.
            // With makeOldTable false the result stays null.
            table = (DataObserver) this.poolToTailwaterRating.getPairedData();
        } catch (NullPointerException e) {
            if (makeOldTable) {
                table = ProjectDataRegistry.getTypedElement(
                        this.poolToTailwaterTableName,
                        PairedDataType.STAGE_FLOW_TABLE);
            }
        }
        return table;
    }

    /**
     * Retrieves the tailwater to pool rating table for this DamSeepage,
     * optionally looking the table up by its stored name when no rating is
     * attached.
     *
     * @param makeOldTable Whether to look the table up by name when no rating is attached
     * @return The tailwater to pool table associated with this item, or
     * {@code null} if none is found.
     */
    private DataObserver tailwaterToPoolTable(final boolean makeOldTable) {
        DataObserver table = null;
        try {
            // Same fallback as the pool-to-tailwater lookup: a null rating leads to the name
            // lookup only when makeOldTable is true.
            table = (DataObserver) this.tailwaterToPoolRating.getPairedData();
        } catch (NullPointerException e) {
            if (makeOldTable) {
                table = ProjectDataRegistry.getTypedElement(
                        this.tailwaterToPoolTableName,
                        PairedDataType.STAGE_FLOW_TABLE);
            }
        }
        return table;
    }

    /**
     * Counts the errors of the tables in use. Each missing name or missing table reports an
     * error and still adds one to the count.
     */
    @Override
    public int getParameterCount() {
        int parameterCount = 0;
        final String pool = getPoolToTailwaterTableName();
        // The pool-to-tailwater name is required, so an empty or null name is an error.
        if (pool == null || pool.length() == 0) {// Pool-to-tailwater table is required.
            getReservoirElement().notifyError(43400, new Object[]{
                    getReservoirElement().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            parameterCount++;
        } else {
            final DataObserver table = poolToTailwaterTable(true);
            if (table == null) {
                getReservoirElement().notifyError(43401, new Object[]{
                        pool, getReservoirElement().getName()},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                parameterCount++;
            } else {
                parameterCount += table.validate();
            }
        }
        final String tail = getTailwaterToPoolTableName();
        // The tailwater-to-pool table is optional; an empty name is neither counted nor reported.
        if (tail != null && tail.length() > 0) {
            DataObserver table = null;
            table = tailwaterToPoolTable(true);
            if (table == null) {
                getReservoirElement().notifyError(43401, new Object[]{
                        tail, getReservoirElement().getName()},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                parameterCount++;
            } else {
                parameterCount += table.validate();
            }
        }
        return parameterCount;
    }

    /**
     * Calculates the seepage flow from the pool-to-tailwater table for the
     * given reservoir stage and stores it as the flow rate.
     *
     * @param stage The reservoir stage
     * @return The flow rate after it has been adjusted by computeValue
     */
    @Override
    public double getFlowForStage(double stage) {
        // The missing-value marker passes through, and the stored flow rate is left as it was.
        if (stage == -3.4028234663852886E38) {
            return -3.4028234663852886E38;
        }
        double flow = 0.0;
        // Reset first so the stored rate is 0 when the pool table cannot be found.
        setFlowRate(flow);
        final double min = ((ControlledOutflowRoute) getReservoirElement().getRouteElement()).getMinimumElevation(2);
        // The table is indexed by depth above the minimum elevation: stage 105 with minimum 100
        // looks up 5. At or below the minimum the flow stays 0.
        final double value = stage - min;
        final DataObserver ptFunction = poolToTailwaterTable(true);
        if (ptFunction != null) {
            if (value > 0.0) {
                flow = ptFunction.interpolateY(value, 2);
            }
            setFlowRate(flow);
        }
        // computeValue may change the flow through the container. The adjusted value is what is
        // stored and returned.
        final doubleContainer total = new doubleContainer();
        total.value = flow;
        computeValue(stage, total);
        setFlowRate(total.value);
        return getFlowRate();
    }

    /**
     * Calls the super class's copyFrom(), then copies over the table names
     * when the item is a DamSeepage.
     *
     * @param item The item that is supplying the details to copy
     */
    @Override
    public synchronized void copyFrom(BasinElement item) {
        // Items of any other type are ignored entirely, including the fields handled by the super
        // class.
        if (item instanceof DamSeepage) {
            super.copyFrom(item);
            final DamSeepage seepage = (DamSeepage) item;
            // Goes through the setters so listeners are moved to the new tables and notified.
            this.setPoolToTailwaterTableName(seepage.getPoolToTailwaterTableName());
            this.setTailwaterToPoolTableName(seepage.getTailwaterToPoolTableName());
        }
    }

    public String getPoolToTailwaterTableName() {
        this.lock.lock();
        try {
            return this.poolToTailwaterTableName;
        } finally {
            this.lock.unlock();
        }
    }

    // The seepage editor's names: seepage into the pool (inflow) runs by the tailwater-to-pool
    // table, seepage out of the pool (outflow) by the pool-to-tailwater table.

    public String getInflowTable() {
        return getTailwaterToPoolTableName();
    }

    public void setInflowTable(String tableName) {
        setTailwaterToPoolTableName(tableName);
    }

    public String getOutflowTable() {
        return getPoolToTailwaterTableName();
    }

    public void setOutflowTable(String tableName) {
        setPoolToTailwaterTableName(tableName);
    }

    public String getTailwaterToPoolTableName() {
        this.lock.lock();
        try {
            return this.tailwaterToPoolTableName;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Sets the pool-to-tailwater table name to the provided string, detaching
     * the rating table associated with the old name and attaching the table
     * of the new name when it exists. Listeners are notified when the name
     * changed.
     *
     * @param tableName The name to set.
     */
    public void setPoolToTailwaterTableName(final String tableName) {
        boolean madeChange = false;
        this.lock.lock();
        try {
            // A null on either side always counts as a change. Otherwise names are compared with
            // the collator, so names it treats as equal keep the listener and send no
            // notification.
            if (this.poolToTailwaterTableName == null || tableName == null
                    || DataUtil.getCollator().compare(this.poolToTailwaterTableName, tableName) != 0) {
                madeChange = true;
                this.poolToTailwaterTableName = tableName;
                // The old listener is detached before a new one is made, so at most one listener
                // is held for this table.
                if (this.poolToTailwaterRating != null) {
                    this.poolToTailwaterRating.detach();
                    this.poolToTailwaterRating = null;
                }
                if (this.poolToTailwaterTableName != null
                        && this.poolToTailwaterTableName.length() > 0) {
                    final DataObserver table = ProjectDataRegistry
                            .getTypedElement(this.poolToTailwaterTableName,
                                    PairedDataType.STAGE_FLOW_TABLE);
                    // If no table has that name yet, the rating stays null and later lookups fall
                    // back to the name.
                    if (table != null) {
                        this.poolToTailwaterRating = new StructureDataListener(
                                this, table);
                    }
                }
            }
        } finally {
            this.lock.unlock();
            // Listeners are notified after the lock is released, so their callbacks run without
            // holding it.
            if (madeChange) {
                this.notifyPoolListeners();
            }
        }
    }

    /**
     * Sets the tailwater-to-pool table name to the provided string, detaching
     * the rating table associated with the old name and attaching the table
     * of the new name when it exists. Listeners are notified when the name
     * changed.
     *
     * @param tableName The name to set.
     */
    public void setTailwaterToPoolTableName(final String tableName) {
        boolean madeChange = false;
        this.lock.lock();
        try {
            // Same change test as the pool-to-tailwater setter: null on either side, or a collator
            // difference.
            if (this.tailwaterToPoolTableName == null || tableName == null
                    || DataUtil.getCollator().compare(this.tailwaterToPoolTableName, tableName) != 0) {
                madeChange = true;
                this.tailwaterToPoolTableName = tableName;
                if (this.tailwaterToPoolRating != null) {
                    this.tailwaterToPoolRating.detach();
                    this.tailwaterToPoolRating = null;
                }
                if (this.tailwaterToPoolTableName != null
                        && this.tailwaterToPoolTableName.length() > 0) {
                    final DataObserver table = ProjectDataRegistry
                            .getTypedElement(this.tailwaterToPoolTableName,
                                    PairedDataType.STAGE_FLOW_TABLE);
                    if (table != null) {
                        this.tailwaterToPoolRating = new StructureDataListener(
                                this, table);
                    }
                }
            }
        } finally {
            this.lock.unlock();
            if (madeChange) {
                this.notifyTailwaterListeners();
            }
        }
    }

    /**
     * Clears the cached minimum and calls the onPoolTableChanged(String)
     * method for all of the listeners that are of type DamSeepageListener
     * that are attached to this object.
     */
    private void notifyPoolListeners() {
        // Cleared so the next getBottomElevation call reads the table again.
        this.cachedMinimum = -3.4028234663852886E38;
        List<?> copy;
        // Listeners are copied under their lock, so callbacks can add or remove listeners while
        // the copy is walked.
        synchronized (this.listeners) {
            copy = new ArrayList<>(this.listeners);
        }
        copy.stream().filter(DamSeepageListener.class::isInstance)
                .map(DamSeepageListener.class::cast)
                .forEach(damSeepageListener -> damSeepageListener.onPoolTableChanged(this.poolToTailwaterTableName));
    }

    /**
     * Clears the cached minimum and calls the onTailwaterTableChanged(String)
     * method for all of the listeners that are of type DamSeepageListener
     * that are attached to this object.
     */
    private void notifyTailwaterListeners() {
        // Cleared on a change to either table.
        this.cachedMinimum = -3.4028234663852886E38;
        List<?> copy;
        synchronized (this.listeners) {
            copy = new ArrayList<>(this.listeners);
        }
        copy.stream().filter(DamSeepageListener.class::isInstance)
                .map(DamSeepageListener.class::cast)
                .forEach(damSeepageListener -> damSeepageListener.onTailwaterTableChanged(this.tailwaterToPoolTableName));
    }

    @Override
    protected void applyTo(Parameter<?> parameter) {
    }

    /**
     * Returns the smallest stage in the pool-to-tailwater table, converted
     * when the table is in the other unit system. The value is cached.
     *
     * @return The minimum stage of the pool-to-tailwater table.
     */
    @Override
    public double getBottomElevation() {
        // When no table can be found the marker is returned, and the lookup is repeated on the
        // next call.
        if (this.cachedMinimum == -3.4028234663852886E38) {
            final DataObserver table = poolToTailwaterTable(true);
            if (table != null) {
                final HecDoubleArray xValues = new HecDoubleArray();
                final HecDoubleArray yValues = new HecDoubleArray();
                table.readOrdinates(xValues, yValues);
                // The minimum is taken over the table's stage (x) values, not its flows.
                this.cachedMinimum = xValues.minimum().value();
                // Values in unit system 1 are scaled by the library conversion factor before
                // caching.
                if (table.getUnitSystem() == 1) {
                    this.cachedMinimum *= HecDataConversion.conversionFactor(
                            200, 100);
                }
            }
        }
        return this.cachedMinimum;
    }

    @Override
    public void writeDetails(PrintWriter writer) {
        writer.println();
        writer.println("     Dam Seepage: " + getStructureType().toString());
        // Written as Auxiliary or Main; readDetails treats any value other than Auxiliary as Main.
        writer.println("     Dam Seepage Outlet: " + (isDiversion() ? "Auxiliary" : "Main"));
        writer.println("     Pool-To-Tailwater Table Name: " + getPoolToTailwaterTableName());
        String tw = getTailwaterToPoolTableName();
        // The tailwater-to-pool line is written only when a name is set. The pool line is always
        // written, even when the name is empty.
        if (tw != null && tw.length() > 0) {
            writer.println("     Tailwater-To-Pool Table Name: " + tw);
        }
        writer.println("     End Dam Seepage:");
    }

    @Override
    public void readDetails(List<ParsedLine> pairs) {
        // Only unused lines are consumed, leaving others for other readers. Matching lines are
        // applied in order, so a repeated key takes its last value. Both end keys are marked used.
        int size = pairs.size();
        for (int i = 0; i < size; i++) {
            ParsedLine item = pairs.get(i);
            if (!item.used) {
                if (item.key.equalsIgnoreCase("DamSeepageOutlet")) {
                    setDiversion(item.value.equalsIgnoreCase("Auxiliary"));
                    item.used = true;
                } else if (item.key.equalsIgnoreCase("Pool-To-TailwaterTableName")) {
                    setPoolToTailwaterTableName(item.value);
                    item.used = true;
                } else if (item.key.equalsIgnoreCase("Tailwater-To-PoolTableName")) {
                    setTailwaterToPoolTableName(item.value);
                    item.used = true;
                } else if (item.key.equalsIgnoreCase("EndDamSeepage")) {
                    item.used = true;
                } else if (item.key.equalsIgnoreCase("End")) {
                    item.used = true;
                }
            }
        }
    }

    /**
     * Returns the seepage flow for the given stage compared with the
     * reservoir stage. Flow from the tailwater into the reservoir is
     * negative. Below the minimum elevation the current flow rate is
     * returned.
     *
     * @param flowrate The stage to compare with the reservoir stage.
     * @return The seepage flow, or 0 when the needed table is missing.
     */
    @Override
    protected double getStageForFlow(final double flowrate) {
        // The argument is a stage compared with the reservoir stage, and the result is a flow.
        double value = 0.0;
        if (flowrate == -3.4028234663852886E38) {
            value = -3.4028234663852886E38;
        } else {
            final ControlledOutflowRoute model = ((ControlledOutflowRoute) this.getReservoirElement().getRouteElement());
            final double zeroSeepStage = model.getMinimumElevation(2);
            // Below the zero-seepage stage no table is read, and the current flow rate is returned
            // unchanged.
            if (flowrate < zeroSeepStage) {
                value = getFlowRate();
            } else {
                double delta = 0.0;
                // Get this first because it will be needed later
                final double stage = this.getStage();
                if (stage == -3.4028234663852886E38) {
                    value = -3.4028234663852886E38;
                } else {
                    DataObserver table = null;
                    // Example: reservoir stage 100 and given stage 103 give a difference of 3,
                    // read from the tailwater-to-pool table and negated. Equal stages use the pool
                    // table at difference 0.
                    if (flowrate > stage) {
                        // The reservoir is gaining the flow, so "compare"
                        // the tailwater stage to tailwater (pool) flow.
                        delta = flowrate - stage;
                        table = tailwaterToPoolTable(true);
                    } else {
                        // The reservoir is losing... compare the
                        // reservoir to the pool (tail) table
                        delta = stage - flowrate;
                        table = poolToTailwaterTable(true);
                    }
                    // A missing table on the side in use gives zero seepage, not the marker.
                    if (table == null) {
                        value = 0.0;
                    } else {
                        if (flowrate > stage) {
                            value = -(table.interpolateY(delta,
                                    2));
                        } else {
                            value = table.interpolateY(delta,
                                    2);
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Refreshes the super class and clears the cached minimum.
     */
    @Override
    protected void refreshBasin() {
        super.refreshBasin();
        // Cleared after the super class refresh so the next call rereads the table.
        this.cachedMinimum = -3.4028234663852886E38;
    }

    /**
     * Assigns a new name to any variable that uses the provided old name. If
     * the item has any name of the old table, every occurrence of that old
     * name is changed to the provided name.
     *
     * @param oldName  The original name of a rating table
     * @param newName  The name to rename the old table name
     * @param dataType The type of rating table that is to be renamed.
     * @return The number of references that were renamed.
     */
    @Override
    public int countTimeSeries(String oldName, String newName, PairedDataType dataType) {
        // Both names may match the old name, so one table can count twice. The setters attach the
        // renamed table and notify listeners.
        int found = super.countTimeSeries(oldName, newName, dataType);
        if (dataType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            if (DataUtil.getCollator().equals(oldName, getPoolToTailwaterTableName())) {
                found++;
                setPoolToTailwaterTableName(newName);
            }
            if (DataUtil.getCollator().equals(oldName, getTailwaterToPoolTableName())) {
                found++;
                setTailwaterToPoolTableName(newName);
            }
        }
        return found;
    }

    /**
     * Removes all references to the provided table name. If any variables
     * use the given table name, that reference is cleared.
     *
     * @param tableName The name of a rating table to purge from links
     * @param dataType  The type of rating table being removed
     * @return The number of references that were removed.
     */
    @Override
    public int countTimeSeriesFor(String tableName, PairedDataType dataType) {
        int found = super.countTimeSeriesFor(tableName, dataType);
        if (dataType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            if (DataUtil.getCollator().equals(tableName, getPoolToTailwaterTableName())) {
                found++;
                // An empty name detaches the listener and notifies listeners. The pool table then
                // counts as missing in getParameterCount.
                setPoolToTailwaterTableName("");
            }
            if (DataUtil.getCollator().equals(tableName, getTailwaterToPoolTableName())) {
                found++;
                setTailwaterToPoolTableName("");
            }
        }
        return found;
    }

    /**
     * Updates the list that tracks the references that this item has to
     * paired data sets.
     *
     * @param tracker The tracking list to modify. Items should be added to
     *                this list.
     */
    @Override
    public void onDataChange(DataSource2 tracker) {
        super.onDataChange(tracker);
        String tn = getPoolToTailwaterTableName();
        if (tn != null && tn.length() > 0) {
            GageReference item = null;
            try {
                // false skips the lookup by name, so only an attached rating supplies the table.
                // Without one, the reference is added by name alone.
                DataObserver table = poolToTailwaterTable(false);
                if (table != null) {
                    item = new GageReference(tracker, tn, PairedDataType.STAGE_FLOW_TABLE, table);
                } else {
                    item = new GageReference(tracker, tn, PairedDataType.STAGE_FLOW_TABLE);
                }
            } catch (NullPointerException ignore) {
                item = new GageReference(tracker, tn, PairedDataType.STAGE_FLOW_TABLE);
            }
            tracker.addItem(item);
        }
        tn = getTailwaterToPoolTableName();
        if (tn != null && tn.length() > 0) {
            GageReference item = null;
            try {
                DataObserver table = tailwaterToPoolTable(false);
                if (table != null) {
                    item = new GageReference(tracker, tn, PairedDataType.STAGE_FLOW_TABLE, table);
                } else {
                    item = new GageReference(tracker, tn, PairedDataType.STAGE_FLOW_TABLE);
                }
            } catch (NullPointerException ignore) {
                item = new GageReference(tracker, tn, PairedDataType.STAGE_FLOW_TABLE);
            }
            tracker.addItem(item);
        }
    }

    public static Parameter<?> findRecord(final String nameToFind, int recordNumber) {
        return null;
    }

}
