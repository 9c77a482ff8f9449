/*
 * Provides a two-column Swing table editor for one paired-data object and writes edits back to it.
 * The constructor picks a PairedDataView handler from the data's runtime subtype, then buildTable
 * fills a CachedTableModel from buildRows and buildColumnHeaders. apply commits any pending cell
 * edit, detaches the handler, converts the table cells back into the subtype's storage form, and
 * attaches a new handler of the same kind. The fields data, tableType, table, handler and project
 * are shared by every method, and dispose nulls most of them. Refresh, pattern-update and
 * save-permission changes are queued on the Swing event thread rather than run inline.
 */
package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.DataRecord;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.PairedDataView;
import hms.model.data.ParameterValuePairedData;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.TimeStepPatternData;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.PairedDataListener;
import hms.gui.table.editor.ResultsTable;
import hms.util.HecArrays;
import hms.util.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Registers itself as the table's PairedDataListener in buildTable, so getCellValue and
 * getRowValues below supply the default cell and row contents the ResultsTable asks for.
 */
public class PairedDataPanel extends BasePanel implements PairedDataListener {
    /**
     * Shared logger for the warnings raised when the table model is missing, a row has the wrong
     * width, or a time map is requested for data that is not an annual pattern.
     */
    private final static Logger LOG = Logger.getLogger(PairedDataPanel.class.getName());

    /**
     * Container consulted by updateSavePermission through savePermitted; it is cleared in dispose.
     */
    private PairedDataContainer2 project;

    /**
     * The object being edited. Its runtime subtype (AnnualPatternData, TimeStepPatternData,
     * DataRecord or DataObserver) selects the handler, the read path in buildRows and the write
     * path in apply.
     */
    PairedData data;

    //internally stored for convenience
    PairedDataType tableType;

    //column to focus on when table is shown
    private int focusColumn;
    /**
     * Created in buildTable with a CachedTableModel; needsSave, apply and getTableModel cast its
     * model back to that class.
     */
    ResultsTable table;

    /**
     * Attached view over data. It is null when data matches none of the four subtypes, after
     * dispose, and briefly while apply rewrites the data.
     */
    private PairedDataView handler;

    /**
     * Fields must be set before buildTable runs, because buildTable reads data and tableType and
     * its final updateSavePermission call reads project. The instanceof chain is tested in order,
     * so the first matching subtype decides the handler.
     */
    public PairedDataPanel(PairedData pData, PairedDataContainer2 p) {
        //must set data before calling buildTable()
        project = p;
        data = pData;
        // Cached once here; it drives column alignment, focus column, header labels and the row
        // layout chosen in buildRows.
        tableType = data.getType();
        if (data instanceof AnnualPatternData)
            this.handler = new TableDataEditor(this, this, (AnnualPatternData) data);
        else if (data instanceof TimeStepPatternData)
            this.handler = new TimeStepEditor(this, this, (TimeStepPatternData) data);
        else if (data instanceof DataRecord)
            this.handler = new ParameterEditor(this, this, (DataRecord) data);
        else if (data instanceof DataObserver)
            this.handler = new TableDataEditor(this, this, (DataObserver) data);

        // Runs last, after the handler exists, so the table is built from the data in its current
        // state.
        buildTable();
    }

    /**
     * Reports unsaved edits only for the PAIRED_DATA node type; any other node type returns false
     * even when cells have changed.
     */
    @Override
    public boolean needsSave(NodeType nType) {
        if (nType.equals(NodeType.PAIRED_DATA)) {
            // The cast holds because buildTable always installs a CachedTableModel; isModified
            // tracks edits made through that model.
            if (((CachedTableModel) table.getModel()).isModified())
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Detaches the handler before dropping references. After this, methods that read data or
     * project (apply, buildRows, buildColumnHeaders, updateSavePermission) cannot be used,
     * although the table itself is left in place.
     */
    @Override
    public void dispose() {
        // Guarded because handler stays null for unmatched data subtypes and after a previous
        // dispose.
        if (this.handler != null) {
            this.handler.detach();
            this.handler = null;
        }
        this.project = null;

        this.data = null;
        this.tableType = null;
        // Marks the panel as disposed through the flag inherited from BasePanel.
        this.disposed = true;
    }

    /**
     * Builds the model from buildRows and buildColumnHeaders, so both must see valid data and
     * tableType. It then gives each column its own editor and renderer, chooses the initial focus
     * column, fixes the column widths, and places the table in a scroll pane filling this panel.
     */
    public void buildTable() {
        CachedTableModel cModel = new CachedTableModel(buildRows(),
                buildColumnHeaders());
        this.table = new ResultsTable(cModel);
        this.table.setPairedDataListener(this);
        // Column 0 is the key column: a time label, date, index or X value, depending on the type.
        TableColumn tCol = this.table.getColumnModel().getColumn(0);
        // Each column gets its own ComponentCellEditor and AlignedTextField instance instead of
        // sharing one.
        ComponentCellEditor cellEditor = new ComponentCellEditor(new AlignedTextField());
        tCol.setCellEditor(cellEditor);

        AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
        // The time-labelled pattern types and the unit hydrograph show their key column
        // left-aligned. Every other type right-aligns it like a number.
        if (this.tableType.equals(PairedDataType.UHG_TABLE) ||
                this.tableType.equals(PairedDataType.PERCENT_PATTERN) ||
                this.tableType.equals(PairedDataType.STORAGE_PATTERN) ||
                this.tableType.equals(PairedDataType.ELEVATION_PATTERN) ||
                this.tableType.equals(PairedDataType.DAILY_ELEVATION_PATTERN) ||
                this.tableType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            //left justify time values
            cellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        } else
            cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setEditableOnly(true);
        tCol.setCellRenderer(cellRenderer);

        // Column 1 always holds the value, so it is right-aligned for every type, using a fresh
        // renderer separate from column 0's.
        this.table.getColumnModel()
                .getColumn(1)
                .setCellEditor(
                        new ComponentCellEditor(new AlignedTextField()));
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setEditableOnly(true);
        this.table.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);

        this.table.setCellSelectionEnabled(true);

        // Only these two types start with focus on column 0; every other type starts on the value
        // column 1.
        List<PairedDataType> distElevList = new ArrayList<>();
        distElevList.add(PairedDataType.DISTANCE_ELEVATION_TABLE);
        distElevList.add(PairedDataType.DAILY_ELEVATION_PATTERN);
        if (distElevList.contains(this.tableType))
            //will cause X value to be selected upon opening
            this.focusColumn = 0;
        else
            this.focusColumn = 1;
        // focusColumn is stored on the panel and handed to the table, which uses it when the table
        // is first shown.
        this.table.setFocusColumn(this.focusColumn);

        // Both columns share the same limits: 75 minimum, 250 preferred and 600 maximum.
        TableColumn column = this.table.getColumnModel().getColumn(0);
        column.setMinWidth(75);
        column.setPreferredWidth(250);
        column.setMaxWidth(600);

        column = this.table.getColumnModel().getColumn(1);
        column.setMinWidth(75);
        column.setPreferredWidth(250);
        column.setMaxWidth(600);

        // All columns resize with the viewport, which suits the scroll pane below having no
        // horizontal scroll bar.
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // Small minimum and preferred sizes let the panel shrink inside its container, while the
        // vertical bar appears once there are more rows than fit.
        JScrollPane tableScrollPane = new JScrollPane(this.table);
        tableScrollPane.setMinimumSize(new Dimension(80, 80));
        tableScrollPane.setPreferredSize(new Dimension(80, 120));
        tableScrollPane
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tableScrollPane
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        this.setLayout(new BorderLayout());
        this.add(tableScrollPane, BorderLayout.CENTER);
        // The data's external-DSS flag is passed as the permission, and updateSavePermission may
        // override it from the project's setting.
        this.updateSavePermission(this.data.isUseExternalDss());
    }

    /**
     * Always returns true. It writes nothing when the data uses external DSS, and it writes
     * nothing for a data subtype outside the four handled here.
     */
    @Override
    public boolean apply() {
        // Read once and used to parse every numeric cell in the time-step and observer branches.
        // The annual-pattern and DataRecord branches ignore it.
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparator();
        if (data.isUseExternalDss())
            return true;
        // Commits any cell still being edited, so its text is in the model before the rows are
        // read.
        this.table.finishEditing(true);
        //detach prior to underlying data change
        if (this.handler != null) {
            // The handler is dropped before the data is rewritten and recreated at the end, so it
            // is not attached during the write.
            this.handler.detach();
            handler = null;
        }

        // The count includes blank rows. The time-step and observer branches later trim trailing
        // undefined entries, while the DataRecord branch writes every row.
        int rowCount = this.table.getRowCount();
        if (this.data instanceof AnnualPatternData) {
            AnnualPatternData pattData = (AnnualPatternData) this.data;
            // buildTimeMap turns the non-blank rows into a map sorted by parsed date. Keys and
            // values are copied out in that same order, so the i-th time always pairs with the
            // i-th value whatever order the rows were typed in.
            TreeMap<HecTime, HecDouble> timAppFac = this.buildTimeMap();
            pattData.setValues(HecArrays.toHecTimeArray(timAppFac.keySet().toArray(HecTime[]::new)),
                    HecArrays.toHecDoubleArray(timAppFac.values().toArray(HecDouble[]::new)));
        } else if (this.data instanceof TimeStepPatternData) {
            // Array slots match table rows one to one. Blank or null cells are skipped, leaving
            // their slot as constructed, so an empty row inside the data stays a gap rather than
            // shifting later values up.
            HecDoubleArray values = new HecDoubleArray(rowCount);
            // One ParameterValue is reused for every row, and each parse overwrites the previous
            // result.
            ParameterValue pVal = new ParameterValue();
            HecDouble val = null;
            int precision = 0;
            String cellVal = null;
            CachedTableModel cModel = (CachedTableModel) this.table.getModel();
            for (int i = 0; i < rowCount; i++) {
                // Only column 1 is read: the time labels in column 0 are derived from the interval
                // and never stored. The cell must be a String here.
                cellVal = (String) cModel.getValueAt(i, 1);
                if (cellVal != null && cellVal.length() > 0) {
                    pVal.parse(cellVal, separator);
                    // The array receives the largest precision of any parsed value, so one more
                    // precise entry sets the precision for the whole array.
                    if (pVal.getValue().precision() > precision)
                        precision = pVal.getValue().precision();
                    val = pVal.getValue();

                    values.set(i, val);
                }
            }
            //last defined index to element count
            int lastDefinedIndex = values.lastDefined() + 1;
            // Example: five rows with values in rows 0 and 2 give lastDefined 2, so the array is
            // cut to 3 elements. The two trailing blank rows are dropped, and the gap at row 1 is
            // kept.
            values.setPrecision(precision);
            values.resize(lastDefinedIndex);

            TimeStepPatternData tspData = (TimeStepPatternData) this.data;
            // Writes with the data's existing interval, so editing the table never changes the
            // interval.
            tspData.writeValues(tspData.getInterval(), values);
        } else if (this.data instanceof DataRecord) {
            // Writes every row, blanks included, as a row-by-two grid of strings. Nothing is
            // trimmed, unlike the numeric branches.
            DataRecord dataRecord = (DataRecord) this.data;
            CachedTableModel cModel = (CachedTableModel) this.table.getModel();
            Parameter p = dataRecord.getParameter();
            String[][] values = new String[rowCount][2];
            // ModelParameter cells go through NumberUtils.formatObject. Any other parameter uses
            // String.valueOf, with null cells becoming empty strings.
            if (p instanceof ModelParameter) {
                for (int row = 0; row < rowCount; row++) {
                    String value = NumberUtils.formatObject(cModel.getValueAt(row, 0));
                    values[row][0] = value;
                    value = NumberUtils.formatObject(cModel.getValueAt(row, 1));
                    values[row][1] = value;
                }
            } else {
                for (int row = 0; row < rowCount; row++) {
                    Object obj = cModel.getValueAt(row, 0);
                    String value = obj == null ? "" : String.valueOf(obj);
                    values[row][0] = value;
                    obj = cModel.getValueAt(row, 1);
                    value = obj == null ? "" : String.valueOf(obj);
                    values[row][1] = value;
                }
            }
            dataRecord.writeValues(values);
        } else if (this.data instanceof DataObserver) {
            // Both columns are parsed independently into parallel arrays indexed by row. A row
            // with only an X value leaves that row's Y slot unset, and the reverse also holds.
            HecDoubleArray xvals = new HecDoubleArray(rowCount);
            HecDoubleArray yvals = new HecDoubleArray(rowCount);
            ParameterValue pVal = new ParameterValue();
            int xprecision = 0;
            int yprecision = 0;
            HecDouble val = null;
            CachedTableModel cModel = (CachedTableModel) this.table.getModel();
            for (int row = 0; row < rowCount; row++) {
                // Cells are normalised through formatObject, so an empty result marks a blank cell
                // that is skipped.
                String xval = NumberUtils.formatObject(cModel.getValueAt(row, 0));
                String yval = NumberUtils.formatObject(cModel.getValueAt(row, 1));

                if (!xval.isEmpty()) {
                    // X and Y keep separate precisions, each the largest found in its own column.
                    pVal.parse(xval, separator);
                    if (pVal.getValue().precision() > xprecision)
                        xprecision = pVal.getValue().precision();
                    val = pVal.getValue();
                    xvals.set(row, val);
                }

                if (!yval.isEmpty()) {
                    pVal.parse(yval, separator);
                    if (pVal.getValue().precision() > yprecision)
                        yprecision = pVal.getValue().precision();
                    val = pVal.getValue();
                    yvals.set(row, val);
                }
            }
            //last defined index to element count
            int index = Math.max(xvals.lastDefined(), yvals.lastDefined()) + 1;
            // Both arrays are cut to the same length, taken from the later of their last defined
            // rows. Example: X defined in rows 0 to 3 and Y in rows 0 to 2 gives a length of 4 for
            // both, with Y row 3 left undefined.
            xvals.setPrecision(xprecision);
            xvals.resize(index);
            yvals.setPrecision(yprecision);
            yvals.resize(index);

            DataObserver dObs = (DataObserver) this.data;
            // Both columns are handed over in one call, after trimming, so the data receives
            // arrays of equal length.
            dObs.setValues(xvals, yvals);
        }
        // Re-attaches a handler using the same subtype order as the constructor, so the panel ends
        // with the same kind of view it started with.
        if (this.data instanceof AnnualPatternData)
            this.handler = new TableDataEditor(this, this, (AnnualPatternData) this.data);
        else if (this.data instanceof TimeStepPatternData)
            this.handler = new TimeStepEditor(this, this, (TimeStepPatternData) this.data);
        else if (this.data instanceof DataRecord)
            this.handler = new ParameterEditor(this, this, (DataRecord) this.data);
        else if (this.data instanceof DataObserver)
            this.handler = new TableDataEditor(this, this, (DataObserver) this.data);
        // True is returned even when nothing was written, for example after a parse issue left
        // cells skipped, because no branch reports failure.
        return true;
    }

    @Override
    public void reload() {
        // Queues RefreshRunnable2 for this panel on the Swing event dispatch thread. reload
        // returns before that work runs.
        SwingUtilities.invokeLater(new RefreshRunnable2(this));
    }

    /**
     * Reads the current data into local arrays according to its subtype and fixes a row count. It
     * then formats cells according to tableType, mostly through a ParameterValue at the stored
     * precision, with undefined entries shown as empty strings. PARAMETER_VALUE data returns
     * DataRecord.readValues directly. The result is never empty for the other types, because a
     * missing row count yields one default row.
     */
    final Object[][] buildRows() {
        HecDoubleArray xVals = new HecDoubleArray();
        HecDoubleArray yVals = new HecDoubleArray();
        HecTimeArray times = new HecTimeArray();

        int rowCount;
        if (data instanceof TimeStepPatternData) {
            TimeStepPatternData tsPatternData = (TimeStepPatternData) this.data;
            tsPatternData.readValues(yVals);
            // lastDefined is an index, so adding one gives the element count. An array with
            // nothing defined gives 0 rows.
            rowCount = yVals.lastDefined() + 1;
        } else if (data instanceof AnnualPatternData) {
            AnnualPatternData aPatData = (AnnualPatternData) this.data;
            // A negative status from getValues means no usable data, so the table gets no rows
            // from it. Otherwise every returned time becomes a row.
            int status = aPatData.getValues(times, yVals);
            rowCount = status < 0 ? 0 : times.numberElements();
        } else if (this.data instanceof DataObserver) {
            DataObserver dataObs = (DataObserver) this.data;
            dataObs.getValues(xVals, yVals);
            // The distance-elevation table always shows eight rows, whether or not the data
            // defines that many points.
            if (this.tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE))
                rowCount = 8;
            else
                rowCount = Math.max(xVals.lastDefined() + 1, yVals.lastDefined() + 1);
        } else
            rowCount = 0;

        // Clamps any negative count to 0 before it is used as an array size.
        rowCount = Math.max(rowCount, 0);
        Object[][] values = new Object[rowCount][2];
        ParameterValue pVal = new ParameterValue();
        // Decided by tableType, not by subtype. Its time labels come from formatTime, which needs
        // TimeStepPatternData for any row after the first.
        if (this.tableType.equals(PairedDataType.UHG_TABLE)) {
            boolean hasValueGreaterThanZero = false;
            for (int i = 0; i < rowCount; i++) {
                if (yVals.element(i).isDefined()) {
                    // The test is for a non-zero value, so a negative ordinate also counts despite
                    // the variable's name.
                    if (yVals.element(i).value() != 0d) {
                        hasValueGreaterThanZero = true;
                        break;
                    }
                }
            }
            // When every defined ordinate is zero, the Y values are cleared and shrunk to two
            // elements, so the value column is shown blank instead of as zeros.
            if (!hasValueGreaterThanZero) {
                yVals.setUndefined();
                yVals.resize(2);
            }
            for (int i = 0; i < rowCount; i++) {
                // The key column is always derived from the row index and the data interval, never
                // read from storage.
                values[i][0] = this.formatTime(i);
                if (yVals.element(i).isDefined()) {
                    pVal.setValue(yVals.element(i));
                    // The array's precision is applied to each value, so all rows display with the
                    // same precision.
                    pVal.setPrecision(yVals.precision());
                    values[i][1] = pVal.toString();
                } else
                    values[i][1] = "";
            }
        } else if (this.data instanceof AnnualPatternData) {
            // Dates come from the data's own formatDate, the same format that buildTimeMap later
            // reads back through parseDate.
            HecTime time = null;
            String value = null;
            for (int i = 0; i < rowCount; i++) {
                time = times.element(i);
                value = ((AnnualPatternData) data).formatDate(time);
                values[i][0] = value;
                if (yVals.element(i).isDefined()) {
                    pVal.setValue(yVals.element(i));
                    pVal.setPrecision(yVals.precision());
                    values[i][1] = pVal.toString();
                } else
                    values[i][1] = "";
            }
        } else if (this.tableType.equals(PairedDataType.PARAMETER_VALUE))
            return ((DataRecord) this.data).readValues();
        else if (this.tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            // The loop bound of eight matches the fixed row count set for this type above.
            for (int i = 0; i < 8; i++) {
                if (xVals.element(i).isDefined()) {
                    pVal.setValue(xVals.element(i));
                    pVal.setPrecision(xVals.precision());
                    values[i][0] = pVal.toString();
                } else
                    values[i][0] = "";

                if (yVals.element(i).isDefined()) {
                    pVal.setValue(yVals.element(i));
                    pVal.setPrecision(yVals.precision());
                    values[i][1] = pVal.toString();
                } else
                    values[i][1] = "";
            }
        } else {
            // Generic X-Y layout for the remaining observer tables, with both columns formatted
            // from stored values.
            for (int i = 0; i < rowCount; i++) {
                if (xVals.element(i).isDefined()) {
                    pVal.setValue(xVals.element(i));
                    pVal.setPrecision(xVals.precision());
                    values[i][0] = pVal.toString();
                } else
                    values[i][0] = "";

                if (yVals.element(i).isDefined()) {
                    pVal.setValue(yVals.element(i));
                    pVal.setPrecision(yVals.precision());
                    values[i][1] = pVal.toString();
                } else
                    values[i][1] = "";
            }
        }
        //single blank row when there is no data at all
        if (rowCount == 0) {
            // The replacement row follows the same defaults as getRowValues: time "00:00" for the
            // unit hydrograph, index "1" for parameter values, and two blanks for everything else.
            values = new Object[1][2];
            if (this.tableType.equals(PairedDataType.UHG_TABLE)) {
                // formatTime(0) returns "00:00" without touching the data, so this is safe even
                // when no interval is available.
                values[0][0] = formatTime(0);
                values[0][1] = "";
            } else if (this.tableType.equals(PairedDataType.PARAMETER_VALUE)) {
                values[0][0] = Integer.toString(1);
                values[0][1] = "";
            } else {
                values[0][0] = "";
                values[0][1] = "";
            }
        }
        return values;
    }

    protected void refreshAfterEdit() {
        // Queues RefreshCallback for this panel on the event thread rather than refreshing inside
        // the edit that triggered it.
        SwingUtilities.invokeLater(new RefreshCallback(this));
    }

    protected void updateFromPattern() {
        // Only time-step pattern data responds to pattern updates. For any other subtype this
        // method does nothing.
        if (!(data instanceof TimeStepPatternData))
            return;
        SwingUtilities.invokeLater(new PatternRefresh(this));
    }

    protected void updateSavePermission(boolean permitted) {
        // When the project itself does not permit saving, the caller's value is replaced with
        // true. Example: a project that refuses saves and a caller passing false still queues
        // true.
        if (!this.project.savePermitted())
            permitted = true;
        // The result is applied later on the event thread through SaveStateUpdate.
        SwingUtilities.invokeLater(new SaveStateUpdate(this, permitted));
    }

    /**
     * Builds the two header labels in two passes. The first pass picks base labels from Messages
     * by tableType, and the second appends a " (units)" suffix to each. tableType must be one of
     * the listed types, since the final concat needs both base labels to be set.
     */
    final String[] buildColumnHeaders() {
        String[] values = new String[2];
        if (this.tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
            values[0] = Messages.getString("PDTE_StorDisch_Storage");
            values[1] = Messages.getString("PDTE_StorDisch_Discharge");
        } else if (this.tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
            values[0] = Messages.getString("PDTE_ElevStor_Elevation");
            values[1] = Messages.getString("PDTE_ElevStor_Storage");
        } else if (this.tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            values[0] = Messages.getString("PDTE_ElevArea_Elevation");
            values[1] = Messages.getString("PDTE_ElevArea_Area");
        } else if (this.tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            values[0] = Messages.getString("PDTE_ElevDisch_Elevation");
            values[1] = Messages.getString("PDTE_ElevDisch_Discharge");
        } else if (this.tableType.equals(PairedDataType.UHG_TABLE)) {
            values[0] = Messages.getString("PDTE_Hydrographs_Time");
            values[1] = Messages.getString("PDTE_Hydrographs_Discharge");
        } else if (this.tableType.equals(PairedDataType.PERCENT_TABLE)) {
            values[0] = Messages.getString("PDTE_PercentGraph_Time");
            values[1] = Messages.getString("PDTE_PercentGraph_Discharge");
        } else if (this.tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            values[0] = Messages.getString("PDTE_Xsect_Station");
            values[1] = Messages.getString("PDTE_Xsect_Elevation");
        } else if (this.tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
            values[0] = Messages.getString("PDTE_InfwLag_Inflow");
            values[1] = Messages.getString("PDTE_InfwLag_Lag");
        } else if (this.tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
            values[0] = Messages.getString("PDTE_OutfK_Outflow");
            values[1] = Messages.getString("PDTE_OutfK_K");
        } else if (this.tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
            values[0] = Messages.getString("PDTE_InfDiv_Inflow");
            values[1] = Messages.getString("PDTE_InfDiv_Diversion");
        } else if (this.tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            values[0] = Messages.getString("PDTE_ElevWidth_Elev");
            values[1] = Messages.getString("PDTE_ElevWidth_Width");
        } else if (this.tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            values[0] = Messages.getString("PDTE_ElevPerimeter_Elev");
            values[1] = Messages.getString("PDTE_ElevPerimeter_Perimeter");
        } else if (this.tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
            values[0] = Messages.getString("PDTE_DiamPercent_Diam");
            values[1] = Messages.getString("PDTE_DiamPercent_Percent");
        } else if (this.tableType.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
            values[0] = Messages.getString("PDTE_AreaReduce_Area");
            values[1] = Messages.getString("PDTE_AreaReduce_Reduce");
        } else if (this.tableType.equals(PairedDataType.DURATION_PRECIP)) {
            values[0] = Messages.getString("PDTE_DurPrecip_Duration");
            values[1] = Messages.getString("PDTE_DurPrecip_Precip");
        } else if (this.tableType.equals(PairedDataType.ATI_MELTRATE)) {
            values[0] = Messages.getString("PDTE_AtiMelt_Ati");
            values[1] = Messages.getString("PDTE_AtiMelt_Melt");
        } else if (this.tableType.equals(PairedDataType.ATI_COLDRATE)) {
            values[0] = Messages.getString("PDTE_AtiCold_Ati");
            values[1] = Messages.getString("PDTE_AtiCold_Cold");
        } else if (this.tableType.equals(PairedDataType.PERCENT_PATTERN)) {
            values[0] = Messages.getString("PDTE_PercentPattn_Time");
            values[1] = Messages.getString("PDTE_PercentPattn_Percent");
        } else if (this.tableType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            values[0] = Messages.getString("PDTE_ParameterPattn_Time");
            values[1] = Messages.getString("PDTE_ParameterPattn_Param");
        } else if (this.tableType.equals(PairedDataType.STORAGE_PATTERN)) {
            values[0] = Messages.getString("PDTE_StoragePattern_Time");
            values[1] = Messages.getString("PDTE_StoragePattern_Param");
        } else if (this.tableType.equals(PairedDataType.ELEVATION_PATTERN)) {
            values[0] = Messages.getString("PDTE_ElevationPattern_Time");
            values[1] = Messages.getString("PDTE_ElevationPattern_Param");
        } else if (this.tableType.equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
            values[0] = Messages.getString("PDTE_DailyElevPattern_Time");
            values[1] = Messages.getString("PDTE_DailyElevationPattern_Param");
        } else if (this.tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
            values[0] = Messages.getString("PDTE_Probability_Variable");
            values[1] = Messages.getString("PDTE_Probability_Probability");
        } else if (this.tableType.equals(PairedDataType.PARAMETER_VALUE)) {
            values[0] = Messages.getString("PDTE_ParameterValue_Index");
            values[1] = Messages.getString("PDTE_ParameterValue_Value");
        }

        // Suffix buffers start empty. A type that adds nothing to one side leaves that header as
        // its base label.
        StringBuilder leftValues = new StringBuilder();
        StringBuilder rightValues = new StringBuilder();
        if (this.tableType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
            // A unit-system code of 1 selects the _US message keys here and in the branches below.
            // Any other code selects the _SI keys.
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_StorOut_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_StorOut_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_StorOut_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_StorOut_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_ElevStor_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_ElevStor_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_ElevStor_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_ElevStor_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            // Elevation-area tables are assumed to be DataObserver data, because the area suffix
            // depends on the stored Y units.
            DataObserver dObs = (DataObserver) this.data;
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_ElevArea_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                // Case-insensitive match on the stored Y units chooses between the large-area and
                // small-area US labels.
                if (dObs.getYUnits().toLowerCase().equals("acre"))
                    rightValues.append(Messages.getString("PDTE_Units_ElevArea_RightLg_US"));
                else
                    rightValues.append(Messages.getString("PDTE_Units_ElevArea_RightSm_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_ElevArea_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                // The SI side compares against a different units string to pick its large-area
                // label.
                if (dObs.getYUnits().toLowerCase().equals("thou m2"))
                    rightValues.append(Messages.getString("PDTE_Units_ElevArea_RightLg_SI"));
                else
                    rightValues.append(Messages.getString("PDTE_Units_ElevArea_RightSm_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_StageFlow_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_StageFlow_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_StageFlow_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_StageFlow_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.UHG_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_UnitGraph_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_UnitGraph_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_UnitGraph_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_UnitGraph_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.PERCENT_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_PercentGraph_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_PercentGraph_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_PercentGraph_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_PercentGraph_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_DistElev_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_DistElev_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_DistElev_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_DistElev_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.INFLOW_LAG_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_InfwLag_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_InfwLag_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_InfwLag_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_InfwLag_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.OUTFLOW_K_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_OutfK_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_OutfK_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_OutfK_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_OutfK_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_InfwDiv_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_InfwDiv_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_InfwDiv_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_InfwDiv_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_ElevWidth_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_ElevWidth_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_ElevWidth_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_ElevWidth_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_ElevPerimeter_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_ElevPerimeter_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_ElevPerimeter_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_ElevPerimeter_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_DiamPercent_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_DiamPercent_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_DiamPercent_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_DiamPercent_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
            // Only the area column gets a unit suffix. The reduction-factor column keeps its bare
            // label.
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_AreaReduce_Left_US"));
                leftValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_AreaReduce_Left_SI"));
                leftValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.DURATION_PRECIP)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_DurPrecip_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_DurPrecip_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_DurPrecip_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_DurPrecip_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.ATI_MELTRATE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_AtiMeltrate_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_AtiMeltrate_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_AtiMeltrate_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_AtiMeltrate_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.ATI_COLDRATE)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_AtiColdrate_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_AtiColdrate_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_AtiColdrate_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_AtiColdrate_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.PERCENT_PATTERN)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_PercentPattn_Left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_PercentPattn_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_PercentPattn_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_PercentPattn_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            // This type ignores the unit system. The left suffix is a fixed key, and the right
            // suffix is the parameter's own units label, left out entirely when that label is
            // empty.
            ParameterValuePairedData pvpData = (ParameterValuePairedData) this.data;
            leftValues.append(" (");
            leftValues.append(Messages.getString("PDTE_Units_ParameterPattn_Left"));
            leftValues.append(")");
            String value = pvpData.getParameter().getUnitsLabel();
            if (value.length() > 0) {
                rightValues.append(" (");
                rightValues.append(value);
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.STORAGE_PATTERN)) {
            // The time column uses the same key in both unit systems; only the value column
            // differs between US and SI.
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_StoragePattern_Left"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_StoragePattern_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_StoragePattern_Left"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_StoragePattern_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.ELEVATION_PATTERN)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_ElevationPattern_Left"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_ElevationPattern_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_ElevationPattern_Left"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_ElevationPattern_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_DailyElevPattern_Left"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_DailyElevPattern_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_DailyElevPattern_Left"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_DailyElevPattern_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
            if (this.data.getUnitSystem() == 1) {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_Probability_left_US"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_Probability_Right_US"));
                rightValues.append(")");
            } else {
                leftValues.append(" (");
                leftValues.append(Messages.getString("PDTE_Units_Probability_Left_SI"));
                leftValues.append(")");
                rightValues.append(" (");
                rightValues.append(Messages.getString("PDTE_Units_Probability_Right_SI"));
                rightValues.append(")");
            }
        } else if (this.tableType.equals(PairedDataType.PARAMETER_VALUE)) {
            // Parameter values get no suffix on the index column. The value column shows the
            // parameter's units in parentheses when they are non-empty.
            DataRecord dataRecord = (DataRecord) this.data;
            String value = dataRecord.getParameter().getUnits();
            if (value.length() > 0) {
                rightValues.append(" (");
                rightValues.append(value);
                rightValues.append(")");
            }
        }
        // Example: a base label "L" with unit text "U" becomes "L (U)". An empty suffix leaves the
        // label unchanged.
        values[0] = values[0].concat(leftValues.toString());
        values[1] = values[1].concat(rightValues.toString());

        return values;
    }

    /**
     * Converts a row index to an "HH:MM" offset of index times the data's interval in minutes.
     * Example: interval 15 gives "00:45" at index 3 and "01:15" at index 5, since 75 minutes is
     * one hour and fifteen minutes. Hours do not wrap at 24, so interval 60 at index 30 gives
     * "30:00". Any index other than 0 requires TimeStepPatternData.
     */
    final String formatTime(int index) {
        String value = new String();
        // Row 0 is answered without reading the data, which is what lets the blank-table defaults
        // use it for any data type.
        if (index == 0)
            value += "00:00";
        else {
            TimeStepPatternData tsPatternData = (TimeStepPatternData) this.data;
            int intervalMinutes = index * tsPatternData.getInterval();
            if (intervalMinutes < 60) {
                // Minutes below 10 get a leading zero, so interval 5 at index 1 gives "00:05".
                if (intervalMinutes < 10)
                    value += "00:0" + Integer.toString(intervalMinutes);
                else
                    value += "00:" + Integer.toString(intervalMinutes);
            } else {
                // Integer division splits the total into whole hours and leftover minutes.
                // Example: 750 minutes gives hours 12 and mins 30.
                int hours = intervalMinutes / 60;
                int mins = intervalMinutes - (hours * 60);
                // Hours from 10 upward print without padding. Fewer hours get a leading "0", for
                // example 65 minutes becomes "01:05".
                if (hours > 9) {
                    if (mins < 10)
                        value += Integer.toString(hours) + ":0"
                                + Integer.toString(mins);
                    else
                        value += Integer.toString(hours) + ":"
                                + Integer.toString(mins);
                } else {
                    if (mins < 10)
                        value += "0" + Integer.toString(hours) + ":0"
                                + Integer.toString(mins);
                    else
                        value += "0" + Integer.toString(hours) + ":"
                                + Integer.toString(mins);
                }
            }
        }
        return value;
    }

    /**
     * Default contents for a single cell. Only column 0 of the unit hydrograph (its time label)
     * and of parameter values (the 1-based index, so row 2 gives "3") is pre-filled. Every other
     * cell starts as an empty string.
     */
    @Override
    public Object getCellValue(int row, int col) {
        String value = "";
        if (this.tableType.equals(PairedDataType.UHG_TABLE)) {
            if (col == 0) {
                value = this.formatTime(row);
            }
        } else if (this.tableType.equals(PairedDataType.PARAMETER_VALUE)) {
            if (col == 0) {
                value = Integer.toString(row + 1);
            }
        }
        return value;
    }

    /**
     * Default contents for a whole new row, always two elements, using the same rules as the
     * blank-table fallback in buildRows.
     */
    @Override
    public Vector<Object> getRowValues(int row) {
        Vector<Object> value = new Vector<>();
        if (this.tableType.equals(PairedDataType.UHG_TABLE)) {
            value.add(this.formatTime(row));
            value.add("");
        } else if (this.tableType.equals(PairedDataType.PARAMETER_VALUE)) {
            value.add(Integer.toString(row + 1));
            value.add("");
        } else {
            value.add("");
            value.add("");
        }
        return value;
    }

    /**
     * Returns the live model when the table exists and holds a CachedTableModel. Otherwise it logs
     * a warning and returns a fresh, empty model, so callers then see no rows rather than a null.
     */
    private CachedTableModel getTableModel() {

        CachedTableModel model = new CachedTableModel();
        if (this.table != null && this.table.getModel() instanceof CachedTableModel) {
            return (CachedTableModel) this.table.getModel();
        }
        LOG.warning("Paired Data Editor's Table Model not found");

        return model;
    }

    /**
     * @return map of table row entries, skipping rows whose cells are both empty
     */
    private Map<String, String> collectRows() {
        // Insertion order follows table row order, which keeps the rows in sequence for callers
        // that do not re-sort.
        final Map<String, String> tableEntries = new LinkedHashMap<>();
        for (Object[] row : getTableModel().getValues()) {
            // Rows that are not exactly two cells wide are logged and skipped rather than stopping
            // the collection.
            if (row.length != 2) {
                LOG.warning("Invalid: Paired Data Table contains more than two columns");
            } else {
                // Both cells are read through toString, so every cell in a two-column row must be
                // non-null here.
                final String key = row[0].toString();
                final String value = row[1].toString();
                // A row is kept when either cell has text. When two rows share the same key text,
                // the first row's value wins.
                if (!key.isEmpty() || !value.isEmpty())
                    tableEntries.putIfAbsent(key, value);
            }
        }

        return tableEntries;
    }

    private TreeMap<HecTime, HecDouble> buildTimeMap() {
        // Only annual patterns have dates to parse. Any other data gets an empty map plus a
        // warning.
        if (!(this.data instanceof AnnualPatternData)) {
            LOG.warning("_pdTable is not of type AnnualPattern");
            return new TreeMap<>();
        }
        // Each key is parsed through parseDate into an HecTime and each value into an HecDouble.
        // If two different key strings parse to the same time, the merge function keeps the
        // earlier row. The TreeMap orders entries by HecTime, which gives apply its date-sorted
        // arrays.
        return collectRows().entrySet().stream()
                .collect(Collectors.toMap(
                        e -> new HecTime(((AnnualPatternData) this.data).parseDate(e.getKey())),
                        e -> new HecDouble(e.getValue()),
                        (left, right) -> left,
                        TreeMap::new));
    }
}
