/*
 * Holds the GridEntry rows behind the import table and maps them to four columns: path, name,
 * units and scale factor. Any event from an entry makes the table redraw, and edits keep a blank
 * row at the end for new input. validateRows checks the rows and routes entry messages, plus its
 * own duplicate-name errors, to the model's listeners. saveRows then saves each row, so it is
 * meant to follow a validation with no errors.
 */
package hms.gui.gridimport;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.datasource.FileChooserCellEditor;
import hms.gui.table.editor.CachedData;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class GridTableModel extends AbstractTableModel implements Disposable2, CachedData, PropertyChangeListener {

    /**
     * Every entry added here is given this model as listener; clearRows removes it again.
     */
    private transient final List<GridEntry> rows = new ArrayList<>();

    private final String[] columnNames;

    private final Class<?>[] columnClasses;

    private final PropertyChangeSupport changeSupport;

    /**
     * Relays an entry's event unchanged to this model's listeners. It is kept as a single instance
     * so the remove-then-add in validateRows matches the listener added before.
     */
    private final PropertyChangeListener messageForwarder;

    GridTableModel() {
        super();
        this.initRows();
        changeSupport = new PropertyChangeSupport(this);
        messageForwarder = changeSupport::firePropertyChange;
        String pathColName = Messages.getText("PfGridImport_TableHeader_Path");
        String nameColName = Messages.getText("PfGridImport_TableHeader_Name");
        String freqColName = Messages.getText("PfGridImport_TableHeader_Units");
        String scaleFactorColName = Messages.getText("PfGridImport_TableHeader_Unit_Scale_Factor");
        // GridTable.getCellEditor, getValueAt and setValueAt rely on this column order.
        columnNames = new String[] { pathColName, nameColName, freqColName, scaleFactorColName };
        columnClasses = new Class<?>[] { FileChooserCellEditor.class, String.class, String.class, String.class };
    }

    String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public void refresh() {
        clearRows();
    }

    private void initRows() {
        int initialRowCount = 1;
        clearRows();
        for (int i = 0; i < initialRowCount; i++) {
            rows.add(new GridEntry());
        }
        rows.forEach(row -> row.addChangeListener(this));
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return columnClasses[col];
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        GridEntry gridEntry = rows.get(row);
        // path
        if (0 == col) {
            // Column 0 values are FileChooserCellEditor objects; their text form is taken as the
            // path.
            gridEntry.setPath(((FileChooserCellEditor) value).toString());
        }
        // name
        else if (1 == col) {
            gridEntry.setDatasetName(value.toString());
        }
        // units
        else if (2 == col) {
            gridEntry.setUnits(value.toString());
        }
        // scale factor
        if (3 == col) {
            gridEntry.setScaleFactor(value.toString());
        }
        // Always ensure there is one additional newly created row added to the model
        // after the rows have been updated
        ensureTrailingRow();
        fireTableDataChanged();
    }

    @Override
    public Object getValueAt(int row, int col) {
        GridEntry gridEntry = rows.get(row);
        // path
        if (0 == col) {
            // A new editor is made on every call, bound to this row's entry and to the dialog's
            // browse location key.
            FileChooserCellEditor ep = new FileChooserCellEditor(gridEntry);
            ep.setPropertiesFileName(GridImportDialog.BROWSE_ACTION);
            return ep;
        }
        // name
        else if (1 == col) {
            return gridEntry.getName();
        }
        // units
        else if (2 == col) {
            return gridEntry.getUnits();
        }
        // scale factor
        else if (3 == col) {
            return gridEntry.getScaleFactor();
        }
        return null;
    }

    @Override
    public boolean isCellModified(int row, int col) {
        return false;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return true;
    }

    List<GridEntry> getRows() {
        return rows;
    }

    private void clearRows() {
        rows.forEach(e -> e.removeChangeListener(this));
        rows.clear();
    }

    /**
     * Adds a blank row at the given index and registers this model on it.
     */
    void insertRow(int row) {
        GridEntry gridEntry = new GridEntry();
        gridEntry.addChangeListener(this);
        rows.add(row, gridEntry);
        fireTableDataChanged();
    }

    void addRow(String path) {
        GridEntry gridEntry = new GridEntry();
        // The path is set before this model is registered, so the events from setPath do not reach
        // the model; fireTableDataChanged below redraws instead.
        gridEntry.setPath(path);
        gridEntry.addChangeListener(this);
        // Inserts just before the last row, which is normally the trailing blank row.
        int insertIndex = rows.size() - 1;
        rows.add(insertIndex, gridEntry);
        fireTableDataChanged();
    }

    void removeRow(int row) {
        // The only remaining row is never removed; if the removed row was the blank last one,
        // ensureTrailingRow adds a new blank row.
        if (getRowCount() > 1) {
            rows.remove(row);
            ensureTrailingRow();
            fireTableDataChanged();
        }
    }

    /**
     * @return number of invalid rows
     */
    int validateRows() {
        // Starts from the names of existing precipitation-frequency grids; each row that passes is
        // added, so names must also be unique within this batch. Example: two rows named "rain"
        // give one pass and one 10632 error.
        Set<String> definedGrids = ProjectDataRegistry.getGridData().getGrids().stream()
                .filter(g -> g.getType().equals(DataType.PRECIPITATION_FREQUENCY))
                .map(CropGrid::getName)
                .collect(Collectors.toSet());
        int errorCount = 0;
        for (GridEntry t : rows) {
            if (t.isBlank()) {
                // Nothing to validate
                continue;
            }
            // Removing before adding keeps repeated validations from registering the forwarder
            // twice and showing each message twice. The forwarder stays attached, so messages from
            // the later save also reach the dialog.
            t.removeChangeListener(messageForwarder);
            t.addChangeListener(messageForwarder);
            final String gridName = t.getName();
            // Check for a grid with the same name being defined already
            if (definedGrids.contains(gridName)) {
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 10632, new Object[]{gridName});
                changeSupport.firePropertyChange("error", null, msg);
                errorCount++;
                continue;
            }
            if (!t.isValid()) {
                errorCount++;
                continue;
            }
            // Added only after the row passes, so a rejected row does not block the same name on a
            // later row.
            definedGrids.add(gridName);
        }
        return errorCount;
    }

    void saveRows() {
        // Blank rows are also passed to save, where isValid rejects them quietly.
        getRows().forEach(GridEntry::save);
    }

    /** Guarantees that there is a blank {@link GridEntry} row at the end of the table model. If the rows are
     *  empty, a new {@link GridEntry} row is created. If the last row is not blank, a new {@link GridEntry} row
     *  is appended.
     */
    private void ensureTrailingRow() {
        if (rows.isEmpty()) {
            GridEntry row = new GridEntry();
            row.addChangeListener(this);
            rows.add(row);
        }
        // Only the last row is checked; blank rows elsewhere are left in place.
        if (!rows.get(rows.size() - 1).isBlank()) {
            GridEntry row = new GridEntry();
            row.addChangeListener(this);
            rows.add(row);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Any entry event, including errors and warnings, triggers a full table redraw.
        fireTableDataChanged();
    }

    /**
     * The dialog registers here to collect error, warning and note texts.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

}
