package hms.gui.table.editor;

import java.util.Vector;

import javax.swing.table.TableModel;

/**
 * The editable table of the editors and result views: ConfigurableTable
 * (fill, copy and paste, the row popup menu), under the member names its
 * callers use.
 */
public class ResultsTable extends ConfigurableTable {

    /** Whether the user changed the table since it was loaded. */
    protected boolean modified = false;

    /** False makes every cell read-only, whatever the model allows. */
    protected boolean cellsEditable = true;

    /** Number of leading columns kept in view; the forms use none. */
    protected int fixedColumns = 0;

    public ResultsTable() {
        super();
    }

    public ResultsTable(TableModel dm) {
        super(dm);
    }

    public ResultsTable(Vector<?> rowData, Vector<?> columnNames) {
        super(rowData, columnNames);
    }

    /**
     * The results panel whose file name the export dialog offers.
     */
    public void setResultsPanel(ReachTableListener panel) {
        setExportSource(panel);
    }

    // <editor-fold defaultstate="collapsed" desc="SORTING, COLUMNS, STATE">
    /**
     * Lets the user sort rows by clicking a column header (true), or
     * shows the rows in model order (false).
     */
    public void setSortable(boolean sortable) {
        setAutoCreateRowSorter(sortable);
        if (!sortable) {
            setRowSorter(null);
        }
    }

    /**
     * Sort mode 0 shows the rows in model order; any other mode lets the
     * user sort them.
     */
    public void applySortMode(int mode) {
        setSortable(mode != 0);
    }

    /**
     * Sorts the rows ascending by the column.
     */
    public void sortByColumn(int column) {
        if (getRowSorter() == null) {
            setAutoCreateRowSorter(true);
        }
        if (column >= 0 && column < getModel().getColumnCount()) {
            getRowSorter().setSortKeys(java.util.List.of(
                    new javax.swing.RowSorter.SortKey(column, javax.swing.SortOrder.ASCENDING)));
        }
    }

    public void setSortColumn(int column) {
        sortByColumn(column);
    }

    public void setSortedColumn(int column) {
        sortByColumn(column);
    }

    /** The column that keys the rows (their names); the rows are ordered by it. */
    public void setKeyColumn(int column) {
        sortByColumn(column);
    }

    /** Sorts the rows by their names, in the first column. */
    public void setAlphabeticSortMode() {
        sortByColumn(0);
    }

    public void setColumnsResizable(boolean resizable) {
        getTableHeader().setResizingAllowed(resizable);
    }

    public void setAllowColumnMove(boolean movable) {
        getTableHeader().setReorderingAllowed(movable);
    }

    public void setColumnReordering(boolean movable) {
        setAllowColumnMove(movable);
    }

    public void setResizeMode(int mode) {
        setAutoResizeMode(mode);
    }

    public void setDefaultResizeMode(int mode) {
        setAutoResizeMode(mode);
    }

    public void setSelectionPolicy(int mode) {
        setSelectionMode(mode);
    }

    /**
     * Leading columns kept in view while the others scroll; the forms
     * pass 0, no such columns, which is how the table always shows.
     */
    public void setFixedColumns(int count) {
        fixedColumns = count;
    }

    public void setFrozenColumnCount(int count) {
        setFixedColumns(count);
    }

    public void setFixedColumnCount(int count) {
        setFixedColumns(count);
    }

    /**
     * Turns editing of the whole table on or off; with it on, the model
     * decides which cells are editable.
     */
    public void setCellsEditable(boolean editable) {
        cellsEditable = editable;
        if (!editable) {
            stopEditing(false);
        }
    }

    public void setEditable(boolean editable) {
        setCellsEditable(editable);
    }

    public void setCellEditingEnabled(boolean editable) {
        setCellsEditable(editable);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return cellsEditable && super.isCellEditable(row, column);
    }

    public void setMultiSelect(boolean multiple) {
        setSelectionMode(multiple ? javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : javax.swing.ListSelectionModel.SINGLE_SELECTION);
    }

    /** Pastes the clipboard's contents into the selected cells. */
    public void pasteFromClipboard(java.awt.datatransfer.Clipboard clipboard) {
        pasteFrom(clipboard.getContents(this));
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public void setColumnHeaders(String[] names) {
        setHeaderValues(names);
    }

    /** Tells the table's model its data changed, so the table shows it again. */
    public void fireDataChanged() {
        if (getModel() instanceof javax.swing.table.AbstractTableModel) {
            ((javax.swing.table.AbstractTableModel) getModel()).fireTableDataChanged();
        }
    }

    /** Reads the table's data again; tables whose model loads from a store override this. */
    public void reloadData() {
        fireDataChanged();
    }

    // Other names callers use for stopEditing: true commits the edit in progress.
    public boolean finishEditing(boolean commit) {
        return stopEditing(commit);
    }

    public boolean commitEdit(boolean commit) {
        return stopEditing(commit);
    }

    public boolean commitEdits(boolean commit) {
        return stopEditing(commit);
    }

    /**
     * Called before the rows are rebuilt: true ends the edit in progress so
     * it does not overwrite the new rows.
     */
    public void setEditing(boolean stop) {
        if (stop) {
            stopEditing(true);
        }
    }

    // Other names callers use for appendRows and removeRows.
    public void addRows(int count) {
        appendRows(count);
    }

    public void deleteRows(int count) {
        removeRows(count);
    }

    // Other names callers use for the listener setters.
    public void addWizardListener(WizardListener listener) {
        setDoubleClickListener(listener);
    }

    public void addListener(WizardListener listener) {
        setDoubleClickListener(listener);
    }

    public void setPairedDataListener(PairedDataListener listener) {
        setRowFactory(listener);
    }

    /** Listens to the row selection of the table. */
    public void addSelectionListener(javax.swing.event.ListSelectionListener listener) {
        getSelectionModel().addListSelectionListener(listener);
    }

    public void addReachTableListener(ReachTableListener listener) {
        setExportSource(listener);
    }

    public void addTableListener(ReachTableListener listener) {
        setExportSource(listener);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="OTHER NAMES">
    public void setRowInsertEnabled(boolean b) {
        setInsertRowEnabled(b);
    }

    public void setInsertEnabled(boolean b) {
        setInsertRowEnabled(b);
    }

    public void setInsertRowsAllowed(boolean b) {
        setInsertRowEnabled(b);
    }

    public void setInsertRowsEnabled(boolean b) {
        setInsertRowEnabled(b);
    }

    public void setInsertAllowed(boolean b) {
        setInsertRowEnabled(b);
    }

    public void setRowInsertAllowed(boolean b) {
        setInsertRowEnabled(b);
    }

    public void setRowDeleteEnabled(boolean b) {
        setDeleteRowEnabled(b);
    }

    public void setDeleteEnabled(boolean b) {
        setDeleteRowEnabled(b);
    }

    public void setDeleteRowsAllowed(boolean b) {
        setDeleteRowEnabled(b);
    }

    public void setDeleteRowsEnabled(boolean b) {
        setDeleteRowEnabled(b);
    }

    public void setDeleteAllowed(boolean b) {
        setDeleteRowEnabled(b);
    }

    public void setRowDeleteAllowed(boolean b) {
        setDeleteRowEnabled(b);
    }

    public void setRowsRemovable(boolean b) {
        setDeleteRowEnabled(b);
    }

    public void setAppendEnabled(boolean b) {
        setAppendRowEnabled(b);
    }

    public void setAddRowsEnabled(boolean b) {
        setAppendRowEnabled(b);
    }

    public void setRowAppendEnabled(boolean b) {
        setAppendRowEnabled(b);
    }

    public void setAppendAllowed(boolean b) {
        setAppendRowEnabled(b);
    }

    public void setRowAppendAllowed(boolean b) {
        setAppendRowEnabled(b);
    }

    public void setAppendRowsAllowed(boolean b) {
        setAppendRowEnabled(b);
    }

    public void setRowsAddable(boolean b) {
        setAppendRowEnabled(b);
    }

    // Fill turned off leaves the rest of the popup (Copy, Paste, Clear, the row items).
    public void setFillAllowed(boolean b) {
        fillAllowed = b;
    }

    public void setSortingEnabled(boolean b) {
        setSortable(b);
    }

    public void setAllowSorting(boolean b) {
        setSortable(b);
    }

    public void allowManualSort(boolean b) {
        setSortable(b);
    }

    public void setAllowColumnResize(boolean b) {
        setColumnsResizable(b);
    }

    public void setRowSelectable(boolean b) {
        setRowSelectionAllowed(b);
    }

    public void setRowSelection(boolean b) {
        setRowSelectionAllowed(b);
    }

    public void setColumnSelection(boolean b) {
        setColumnSelectionAllowed(b);
    }

    public void setColumnSelectable(boolean b) {
        setColumnSelectionAllowed(b);
    }

    public void setCellSelectable(boolean b) {
        setCellSelectionEnabled(b);
    }

    public void setSelectable(boolean b) {
        setRowSelectionAllowed(b);
    }

    // The reach table editor (elevation, discharge, area, width): its rows are written to the
    // stage-flow, elevation-area and elevation-width tables together, so rows can be inserted,
    // appended or deleted only while all three tables are selected.
    private boolean stageFlowEnabled = true;
    private boolean areaEnabled = true;
    private boolean widthEnabled = true;

    public void setStageFlowEnabled(boolean b) {
        stageFlowEnabled = b;
        updateRowEditing();
    }

    public void setAreaEnabled(boolean b) {
        areaEnabled = b;
        updateRowEditing();
    }

    public void setWidthEnabled(boolean b) {
        widthEnabled = b;
        updateRowEditing();
    }

    private void updateRowEditing() {
        boolean all = stageFlowEnabled && areaEnabled && widthEnabled;
        setInsertRowEnabled(all);
        setAppendRowEnabled(all);
        setDeleteRowEnabled(all);
    }

    /** The results frame whose file name the export dialog offers. */
    public void setOwner(ReachTableListener owner) {
        setExportSource(owner);
    }

    public void setParent(ReachTableListener owner) {
        setExportSource(owner);
    }

    /**
     * False drops any row filter of the sorter, so every row of the model is shown.
     */
    public void setFilterable(boolean b) {
        if (!b && getRowSorter() instanceof javax.swing.DefaultRowSorter<?, ?> sorter) {
            sorter.setRowFilter(null);
        }
    }

    /**
     * The column whose cell of the first row is selected when the table opens.
     */
    public void setFocusColumn(int column) {
        focusColumn = column;
        selectFocusCell();
    }

    private int focusColumn = -1;

    private void selectFocusCell() {
        if (focusColumn >= 0 && focusColumn < getColumnCount() && getRowCount() > 0) {
            changeSelection(0, focusColumn, false, false);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        selectFocusCell();
    }

    // </editor-fold>
}
