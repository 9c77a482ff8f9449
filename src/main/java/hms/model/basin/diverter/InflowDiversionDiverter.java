package hms.model.basin.diverter;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException2;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diverter that allows the user to enter a table of diversion values.
 */
public class InflowDiversionDiverter extends DiversionFlowEvent {

    private static final Logger logger = Logger.getLogger(InflowDiversionDiverter.class.getName());

    /**
     * An empty name means no table is assigned. setTableName also allows null.
     */
    private String tableName;
    private final HecDoubleArray capacities;
    private final HecDoubleArray flows;
    /**
     * Number of rows last read into capacities and flows. validate checks it after
     * notifyVolumeListeners refreshes it.
     */
    private int count;
    /**
     * Filled by reset from the table, then unit-converted when the table's unit system is 1.
     */
    private double[] yValues;
    private double[] xValues;
    protected DiverterTableListener table = null;

    /**
     * InflowDiversionDiverter contains the code to handle diversions of streamflow at control points in the elements
     * of a basin. Diversions are specified by entering a table of inflow versus diverted flow.
     */
    public InflowDiversionDiverter(Diversion b) {
        super(b);
        tableName = "";
        capacities = new HecDoubleArray();
        flows = new HecDoubleArray();
        count = 0;
    }

    /**
     * InflowDiversionDiverter contains the code to handle diversions of streamflow at control points in the elements
     * of a basin.  Inflow diversions are specified by entering a table of inflow versus diverted flows.
     */
    public InflowDiversionDiverter(DiversionFlowEvent source, Diversion b) {
        super(source, b);

        try {
            // The table name is copied only when source is an InflowDiversionDiverter. Any other
            // type lands in the catch and starts with an empty name.
            InflowDiversionDiverter mp = (InflowDiversionDiverter) source;
            this.tableName = mp.tableName;
            if (tableName != null && tableName.length() > 0) {
                // This uses the source's listener if it has one, otherwise the registry. The new
                // instance gets its own listener on the same table.
                DataObserver dp = mp.loadTable(true);
                    if (dp != null)
                        table = new DiverterTableListener(this, dp);
            }
        } catch (ClassCastException ex) {
            this.tableName = "";
        } finally {
            // The final arrays must be assigned on both the normal and the ClassCastException
            // path, so the assignments sit in finally.
            capacities = new HecDoubleArray();
            flows = new HecDoubleArray();
            count = 0;
        }
    }

    /**
     * Remove all listeners on this object.
     */
    @Override
    public void dispose() {
        // Clearing the field makes a later loadTable fall back to the registry lookup.
        if (table != null) {
            table.release();
            table = null;
        }
        super.dispose();
    }


    /**
     * Get the type of diversion algorithm used.
     */
    @Override
    public DiversionCapEvent getType() {
        return DiversionCapEvent.INFLOW_DIVERSION;
    }

    /**
     * Set the precision used for printing values.
     */
    @Override
    public synchronized void setPrecision(int ndec) {
        super.setPrecision(ndec);
    }

    private DataObserver loadTable(boolean allowCreate) {
        DataObserver dt = null;

        try {
            // A null table throws here, and the catch serves as the no-listener branch. With
            // allowCreate false, the result is then null.
            dt = (DataObserver) table.getPairedData();
        } catch (NullPointerException ex) {
            if (allowCreate) {
                dt = ProjectDataRegistry.getTypedElement(tableName, PairedDataType.INFLOW_DIVERSION_TABLE);
            }
        }
        return dt;
    }

    /**
     * Check that the parameters are valid for the diverter. The table needs at least two points, and no diverted
     * flow may be greater than its capacity.
     */
    @Override
    public int validate() {
        int errorCount = super.validate();

        Diversion b = getBasin();
        {
            Object elements[] = new Object[3];
            elements[0] = getTableName();
            elements[1] = b.getName();
            elements[2] = b.getType().name();

            notifyVolumeListeners();
            // Zero rows and a single row are reported with different messages. Interpolation needs
            // at least two points.
            if (count <= 0) {
                notifyError(42822, elements, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else if (count < 2) {
                notifyError(42823, elements, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else {
                boolean monotonic = true;
                if (getTableName() != null && getTableName().length() > 0) {
                    DataObserver dp = loadTable(true);

                    // If no table is found, dp is null and the NullPointerException is only
                    // logged. monotonic then stays true, so no monotonicity error is raised.
                    try {
                        errorCount += dp.countInvalidFields();
                        // Check that Inflow Diversion values are monotonically increasing
                        monotonic = dp.isMonotonic(2, 1);
                    } catch (NullPointerException eException) {
                        logger.log(Level.WARNING, eException, eException::getMessage);
                    }
                }
                if (!monotonic) {
                    notifyError(42820, elements, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
                Object dv = null;
                // Each row whose diverted flow exceeds its capacity is counted as a separate
                // error.
                for (int i = 0; i < count; ++i) {
                    if (flows.element(i).greaterThan(capacities.element(i))) {
                        Object args[] = new Object[3];
                        args[0] = flows.element(i).toString();
                        args[1] = capacities.element(i).toString();
                        args[2] = b.getName();

                        notifyError(42821, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        errorCount++;
                    }
                }
            }
        }
        return errorCount;
    }

    /**
     * Compute the amount of diverted flow out of the element
     *
     * @param aStep information from job which is used to compute diversion
     */
    @Override
    public void computeStep(TimeStep aStep) {
        // If there is no listener and the registry has no table of this name, dp is null and the
        // interpolation below throws NullPointerException.
        DataObserver dp = this.loadTable(true);
        double flow = getContext().getValueAfter(aStep);
        double stage;

        // Check to be sure that a valid flow was returned
        if (flow == -Float.MAX_VALUE) {
            // -Float.MAX_VALUE marks a missing flow. Optional elements get a warning and are
            // treated as zero flow. Otherwise the step fails with ModelException2.
            if (getBasin().getModel().isMissingFlowToZero()) {
                Object[] elements = new Object[2];
                elements[0] = getBasin().getName();
                elements[1] = aStep.getTimeLabel();
                ErrorProcessor.notifyError(42826, elements, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                flow = 0.0;
            } else { // An error occurred. Print an error message and fail.
                Object[] elements = new Object[2];
                elements[0] = getBasin().getName();
                elements[1] = aStep.getTimeLabel();
                ErrorProcessor.notifyError(42825, elements, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2(ErrorProcessor.getMessage(42825, elements));
            }
        }

        // Returns the same sentinel when the flow cannot be looked up in the table.
        stage = dp.interpolateY(flow, 2);
        // Check to be sure that a valid value was found in the table
        if (stage == -Float.MAX_VALUE) { // An error occurred. Print an error message and fail.
            Object[] elements = new Object[1];
            elements[0] = getBasin().getName();
            ErrorProcessor.notifyError(42824, elements, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(42824, elements));
        }
        splitFlow(flow, stage);
    }

    /**
     * Connect the DiverterTable object with the corresponding object in the provided DataSource object. If no
     * table is loaded for this diverter, a GageReference is made from the table name alone.
     *
     * @param ds the DataSource containing the reference.
     */
    @Override
    public void attachData(DataSource2 ds) {
        super.attachData(ds);

        if (tableName != null && tableName.length() > 0) {
            GageReference dr;

            try {
                // A null table throws here; the catch then falls back to a reference built from
                // the name alone.
                DataObserver dp = (DataObserver) table.getPairedData();
                if (dp != null)
                    dr = new GageReference(ds, tableName, PairedDataType.INFLOW_DIVERSION_TABLE, dp);
                else
                    dr = new GageReference(ds, tableName, PairedDataType.INFLOW_DIVERSION_TABLE);
            } catch (NullPointerException ex) {
                dr = new GageReference(ds, tableName, PairedDataType.INFLOW_DIVERSION_TABLE);
            }
            ds.addItem(dr);
        }
    }

    /**
     * Overwrite the class data with a copy of the specified object.
     */
    @Override
    public synchronized void copyFrom(DiversionFlowEvent source) {
        super.copyFrom(source);
        // The cast assumes any source reporting INFLOW_DIVERSION is an InflowDiversionDiverter.
        if (source.getType().equals(DiversionCapEvent.INFLOW_DIVERSION))
            setTableName(((InflowDiversionDiverter) source).getTableName());
    }

    /**
     * Initialize the data before the start of a run. This method caches the ordinates of the inflow diversions table.
     */
    @Override
    public void reset() {
        super.reset();
        DataObserver dp = loadTable(true);
        HecDoubleArray flow = new HecDoubleArray();
        HecDoubleArray diversion = new HecDoubleArray();

        dp.readOrdinates(flow, diversion);
        // This local count shadows the field, so reset leaves the field count unchanged.
        int count = flow.numberElements();
        yValues = new double[count];
        xValues = new double[count];
        for (int i = 0; i < count; ++i) {
            yValues[i] = (diversion.element(i)).value();
            xValues[i] = (flow.element(i)).value();
        }
        // Both cached arrays are converted in place over the same count of rows.
        if (dp.getUnitSystem() == 1) {
            // Convert the cached ordinates from unit code 220 to unit code 120.
            HecDataConversion.convertDoubleUnits(yValues, count, 220, 120);
            HecDataConversion.convertDoubleUnits(xValues, count, 220, 120);
        }
    }

    /**
     * Performs updates to the diverter data that must be performed when the starting time step is advanced.
     *
     * @param aStep the time step that has just been stepped forward.
     */
    @Override
    public void update(TimeStep aStep, boolean checkRules) {
        // getCurrentType comes from the section label set in parseSection. A mismatch only warns,
        // and only when checkRules is set.
        if (checkRules && getCurrentType() != getType()) {
            Object args[] = new Object[2];
            args[0] = getCurrentType().getDisplayName();
            args[1] = getBasin().getName();
            notifyError(42826, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    /**
     * Write the data required to recreate this object to a file.
     */
    @Override
    public int writeSummary(PrintWriter file) {
        super.writeSummary(file);
        file.println("  End Diverter:");
        // Always returns 0, whatever super.writeSummary reported.
        return 0;
    }

    /**
     * Parse the diverter parameters from the file into the current instance of this class.
     *
     * @param line    is label for the section of the file describing the current element.
     * @param section is a vector of file lines describing all of the objects in the current section. Each line that
     *                this method uses is marked as used.
     */
    @Override
    public int parseSection(String line, List<ParsedLine> section) {
        int errorCount = 0;
        // On a type mismatch, all records are consumed so that this diverter does not leave them
        // unused. The diverter is only activated when the types match.
        setCurrentType(DiversionCapEvent.fromLabel(line));

        if (getCurrentType().equals(getType())) {
            for (ParsedLine l: section) {
                // Only the first unused EndDiverter line is marked.
                if (!l.used && l.key.compareToIgnoreCase("EndDiverter") == 0) {
                    l.used = true;
                    break;
                }
            }
            setActive(true);
        } else {
            consumeRecords(section);
        }
        return errorCount;
    }

    /**
     * Print the details of the diverter.
     */
    @Override
    public synchronized void printDetails(PrintWriter oFile) {
        super.printDetails(oFile);
        oFile.println("     Inflow Diversion Table Name: " + tableName);
        oFile.println("     End Diverter:");
    }

    /**
     * Read the diverter properties from the lines of a section.
     */
    @Override
    public void readProperties(List<ParsedLine> section) {
        super.readProperties(section);

        for (ParsedLine l:section) {
            // Every unused matching line is applied in order, so the last one wins.
            if (!l.used && l.key.equalsIgnoreCase("InflowDiversionTableName")) {
                l.used = true;
                setTableName(l.value);
            }
        }
        // With no name, createTable reads a default table from the project DSS file and may assign
        // a generated name.
        if (tableName == null || tableName.length() < 1) {
            createTable();
        }
    }

    /**
     * Set the name of the table of inflow versus diverted flow for the diverter.
     */
    public int setTableName(String name) {
        boolean updateLinks = false;
        int errorCount = 0;
        // tableName and table change under the lock. refreshDependents runs in finally after the
        // unlock, and only when the name actually changed.
        lock.lock();

        try {
            // Null on either side always counts as a change. Otherwise the collator decides, so
            // names it treats as equal leave the table untouched.
            if (this.tableName == null || name == null || DataUtil.getCollator().compare(this.tableName, name) != 0) { // the values differ
                this.tableName = name;
                if (table != null) {
                    table.release();
                    table = null;
                }
                if (this.tableName != null && this.tableName.length() > 0) {
                    // If the registry has no such table, table stays null and later loads retry
                    // the registry by name.
                    DataObserver dp = ProjectDataRegistry.getTypedElement(this.tableName, PairedDataType.INFLOW_DIVERSION_TABLE);
                    if (dp != null) {
                        table = new DiverterTableListener(this, dp);
                    }
                }
                updateLinks = true;
            }
        } finally {
            lock.unlock();
            if (updateLinks)
                refreshDependents();
        }

        return errorCount;
    }

    /**
     * Get the name of the table of inflow versus diverted flow for the diverter.
     */
    public String getTableName() {
        lock.lock();

        try {
            return tableName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Propagate a change in the state for this object down the hierarchy to objects dependent on it.
     *
     * @param p is the parameter that has been changed.
     */
    @Override
    protected void notifyChange(Parameter<?> p) {
        super.propagate(p);
    }

    /**
     * Refresh the links to objects dependent on the state of this object.
     */
    private void refreshDependents() {
        notifyListeners();
        // General listeners are notified first; EndDiverterHandler listeners then receive the new
        // name.
        getListeners().stream()
                .filter(EndDiverterHandler.class::isInstance)
                .map(EndDiverterHandler.class::cast)
                .forEach(listener -> listener.onNameChanged(tableName));
    }

    /**
     * Respond to loading a new table with the nick-name specified.
     *
     * @param filename is the filename of the source file.
     * @param nickname is the nick-name for the new data.
     * @param p        is the paired data type of the new data.
     */
    @Override
    public int loadTable(String filename, String nickname, PairedDataType p) {
        int tableCount = super.loadTable(filename, nickname, p);

        if (p.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
            // When the loaded file is this diverter's current table name, the diverter is switched
            // to the nickname and counted once in the total.
            if (DataUtil.getCollator().equals(filename, getTableName())) {
                setTableName(nickname);
                ++tableCount;
            }
        }
        return tableCount;
    }

    /**
     * Respond to loading a new table with no nick-name specified. If the file matches the current table, the table
     * name is cleared.
     *
     * @param filename is the filename of the source file.
     * @param p        is the paired data type of the new data.
     */
    @Override
    public int loadTableByName(String filename, PairedDataType p) {
        int tableCount = super.loadTableByName(filename, p);

        if (p.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
            if (DataUtil.getCollator().equals(filename, getTableName())) {
                // Clearing the name also releases the table listener in setTableName.
                setTableName("");
                ++tableCount;
            }
        }
        return tableCount;
    }

    /**
     * Update the holding capacities and diverted flows from the table.
     */
    protected int notifyVolumeListeners() {
        DataObserver dp = loadTable(true);

        if (dp != null) {
            // readOrdinates returns the row count. Without a table, createTable reads defaults and
            // may replace tableName.
            count = dp.readOrdinates(capacities, flows);
        } else {
            createTable();
        }

        return 0;
    }

    private int createTable() {
        Diversion b = getBasin();
        int errorCount = 0;
        HecPairedData dp = new HecPairedData();

        dp.setDSSFileName(ProjectDataRegistry.getProject().projectDSSFileName());
        dp.setBPart(b.getNameKey());
        dp.setCPart(DataUtil.getDefaultCPart());
        StringBuilder sb = new StringBuilder();
        // Both the D and E parts are set to a single space.
        sb.append(" ");
        dp.setDPart(sb.toString());
        dp.setEPart(sb.toString());
        dp.setFPart(getBasin().getType().name());
        count = dp.read(capacities, flows);
        // On failure, errorCount goes to -1 and count is reset to 0 even if read returned a
        // negative value.
        if (count <= 0) { // Diversion type doesn't exist
            Object[] elements = new Object[2];
            elements[0] = b.getName();
            elements[1] = b.getType().name();
            ErrorProcessor.notifyError(40365, elements, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount--;
            count = 0;
        } else {
            PairedDataContainer2 em = ProjectDataRegistry.getPairedDataContainer();
                // The name is derived from the element name and made unique. An existing registry
                // entry under that name is reused instead of adding a new one.
                tableName = em.uniqueName(PairedDataType.INFLOW_DIVERSION_TABLE, b.getName());
                StringBuilder description = new StringBuilder(b.getName()).append(" (").append(getBasin().getType().name()).append(")");

                DataObserver dtNew = ProjectDataRegistry.getTypedElement(tableName, PairedDataType.INFLOW_DIVERSION_TABLE);
                if (dtNew == null) {
                    dtNew = em.addPairedData(tableName, PairedDataType.INFLOW_DIVERSION_TABLE);
                }
                if (dtNew != null) {
                    dtNew.setDescription(description.toString());
                    dtNew.setUnits(dp.unitsX(), dp.unitsY(), false);
                    // The generated table is stored disabled, with units taken from the DSS
                    // record.
                    dtNew.setEnabled(false);
                    dtNew.writeOrdinates(capacities, flows);
                    PairedDataContainer2.upgradeData(dtNew);
                    b.setChanged(true);
                } else {
                    // When no table could be added, the name is cleared so the diverter is left
                    // without a table.
                    tableName = "";
                }
        }
        return errorCount;
    }


}
