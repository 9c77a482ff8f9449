package hms.gui.basin;

import hms.Messages;
import hms.gui.table.editor.CachedData;
import hms.model.met.interpolation.MetStationData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.measure.MetricPrefix;
import javax.swing.table.AbstractTableModel;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * <pre>
 * Description: Table model for the Gage Interpolation Table.
 *
 * </pre>
 */
public class InterpolationTableModel extends AbstractTableModel implements CachedData, PropertyChangeListener {

    private transient MetStationData stationData;
    private final int units;
    private final transient List<InterpolationRow> rows;
    private final String[] columnNames;
    private final Class<?>[] columnClasses;
    private final PropertyChangeSupport changeSupport;

    InterpolationTableModel(MetStationData data, int units) {
        stationData = data;
        this.units = units;
        rows = new ArrayList<>();
        changeSupport = new PropertyChangeSupport(this);

        String column2Title;

        if (units == 1) {
            column2Title = Messages.getString("InterpolationRadiusOfInfluence_USC");
        } else {
            column2Title = Messages.getString("InterpolationRadiusOfInfluence_Metric");
        }

        columnNames = new String[]{Messages.getString("InterpolationGage"), column2Title};

        columnClasses = new Class[]{
                String.class,  // Gage Name
                String.class   // Radius of Influence
        };

        reloadRows();
    }

    private void reloadRows() {
        clearRows();
        stationData.getStationGages().forEach(
                g -> {
                    String radius;

                    // A radius stored as Float.MAX_VALUE means unlimited and is shown as an empty
                    // cell, matching InterpolationRow.getRadius.
                    if (Float.compare(g.getRadius(MetricPrefix.KILO(Units.METRE)), Float.MAX_VALUE) == 0) {
                        radius = "";
                    } else if (units == 1) {
                        radius = Float.toString(g.getRadius(USCustomary.MILE));
                    } else {
                        radius = Float.toString(g.getRadius(MetricPrefix.KILO(Units.METRE)));
                    }

                    rows.add(
                            new InterpolationRow(
                                    g.getName(),
                                    radius));
                }
        );
        // Listeners are attached after all rows are built so that row edits re-run ensureBlankRow.
        rows.forEach(
                s -> s.addChangeListener(this)
        );
        ensureBlankRow();
    }

    public void setStationData(MetStationData data) {
        stationData = data;
        reloadRows();
    }

    /**
     * Returns the name of the column at columnIndex. This is used to initialize the table's column header name. Note:
     * this name does not need to be unique; two columns in a table can have the same name.
     *
     * @param columnIndex - the index of the column
     * @return the name of the column
     */
    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * Returns the number of rows in the model. A JTable uses this method to determine how many rows it should display.
     *
     * @return the number of rows in the model
     */
    @Override
    public int getRowCount() {
        return rows.size();
    }

    /**
     * Returns the number of columns in the model. A JTable uses this method to determine how many columns it should
     * create and display by default.
     *
     * @return the number of columns in the model
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Returns the class of the values in the given column.
     *
     * @param columnIndex the column whose class to be queried
     * @return the class of the column values
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

	/*
	TableModel Interface Methods
	*/

    /**
     * Sets the value in the cell at columnIndex and rowIndex to value.
     *
     * @param value - the new value
     * @param rowIndex - the row whose value is to be changed
     * @param columnIndex - the column whose value is to be changed
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        InterpolationRow metStationRow = rows.get(rowIndex);
        if (0 == columnIndex) {
            // Assumes value is non-null. The "none" choice is dropped here because the table's
            // combo box listener deletes the row instead.
            if (value.equals(Messages.getString("Gage_None"))) {
                return;
            }
            metStationRow.setGageName(String.valueOf(value));
        } else if (1 == columnIndex) {
            metStationRow.setRadiusOfInfluence(String.valueOf(value));
        }
    }

    /**
     * Returns the value for the cell at columnIndex and rowIndex.
     *
     * @param rowIndex - the row whose value is to be queried
     * @param columnIndex -  the column whose value is to be queried
     * @return the value Object at the specified cell
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        InterpolationRow metStationRow = rows.get(rowIndex);
        if (0 == columnIndex) {
            return metStationRow.getGageName();
        }
        if (1 == columnIndex) {
            return metStationRow.getRadiusOfInfluence();
        }

        return null;
    }

    /**
     * Returns true if the cell at rowIndex and columnIndex is modified.
     *
     * @param rowIndex the row whose value to be queried
     * @param columnIndex the column whose value to be queried
     * @return true if the cell is modified, otherwise false
     */
    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {

        InterpolationRow metStationRow = rows.get(rowIndex);

        if (0 == columnIndex) {
            return metStationRow.isGageNameChanged();
        } else if (1 == columnIndex) {
            return metStationRow.isRadiusChanged();
        }

        return true;
    }

    /**
     * Returns true if the cell at rowIndex and columnIndex is editable. Otherwise, setValueAt on the cell will not
     * change the value of that cell.
     *
     * @param rowIndex the row whose value to be queried
     * @param columnIndex the column whose value to be queried
     * @return true if the cell is editable
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

	/*
	Public API for manipulating table data
	*/

    private void clearRows() {
        rows.forEach(
                row -> row.removeChangeListener(this)
        );
        rows.clear();
    }

    /**
     * Returns the live list, not a copy; callers that change it bypass the listener and blank-row
     * upkeep.
     */
    List<InterpolationRow> getRows() {
        return rows;
    }

    void insertRow(int rowIndex) {
        InterpolationRow row = new InterpolationRow();
        row.addChangeListener(this);
        rows.add(rowIndex, row);
        ensureBlankRow();
    }
    /**
     * Removes by index, so the row at rowIndex is the one removed even when an earlier row has
     * the same gage and radius.
     */
    void deleteRow(int rowIndex) {
        InterpolationRow row = rows.get(rowIndex);
        row.removeChangeListener(this);
        rows.remove(rowIndex);
        ensureBlankRow();
    }

    /**
     * Any row edit may fill the trailing blank row, so a fresh blank row is appended when needed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        ensureBlankRow();
    }

    /**
     * Keeps the list non-empty and its last row blank, then notifies the table. Blank rows
     * elsewhere in the list are left in place.
     */
    private void ensureBlankRow() {
        if (rows.isEmpty()) {
            InterpolationRow newRow = new InterpolationRow();
            newRow.addChangeListener(this);
            rows.add(newRow);
        }

        int lastIndex = rows.size() - 1;
        if (!rows.get(lastIndex).isBlank()) {
            InterpolationRow newRow = new InterpolationRow();
            newRow.addChangeListener(this);
            rows.add(newRow);
        }
        fireTableDataChanged();
    }
}
