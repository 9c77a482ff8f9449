/*
 * Table model for subbasins whose infiltration method is the time-series type. Columns 0 to 3 are
 * handled by StorageTableModel. Columns 4 and 5 hold the initial rate and the percent gage, which
 * are read from and written to the row only when it is an InitialRateRow. isDynamicRow makes that
 * choice for getValueAt, setValueAt and isCellModified, and other cells fall back to the
 * superclass. Only the initial rate header changes between unit systems.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.surface.InfiltrationType;
import hms.model.basin.surface.DynamicSurfaceParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeSeriesSurfaceTableModel extends StorageTableModel {

    /**
     * Constructs a new table model with the given view frame.
     */
    TimeSeriesSurfaceTableModel(ComputationBuilder element) {
        super(element);
    }

    @Override
    InfiltrationType getSurfaceType() {
        // Reports the TIME_SERIES infiltration type to the base model.
        return InfiltrationType.TIME_SERIES;
    }

    @Override
    void defineColumns() {
        // 1 selects the English unit labels
        if(basinManager.getUnitSystem() == 1) {
            // Six headers, whose positions 4 and 5 match the rate and gage column constants used
            // below.
            columnNames = new String[]{Messages.getText("Global_SimpleSurface_Subbasin"),
                    Messages.getText("Global_DynamicSurface_InitialSurface"),
                    Messages.getText("Global_GriddedDynamicSurface_SurfaceStore"),
                    Messages.getText("USD_InfiltrationMethod_L"),
                    Messages.getText("Global_DynamicSurface_InitialRate_En"),
                    Messages.getText("Global_DynamicSurface_PercentGage")};
        } else {
            columnNames = new String[]{Messages.getText("Global_SimpleSurface_Subbasin"),
                    Messages.getText("Global_DynamicSurface_InitialSurface"),
                    Messages.getText("Global_GriddedDynamicSurface_SurfaceStore"),
                    Messages.getText("USD_InfiltrationMethod_L"),
                    Messages.getText("Global_DynamicSurface_InitialRate_SI"),
                    Messages.getText("Global_DynamicSurface_PercentGage")};
        }
        // All six columns are declared String.
        columnClasses = new Class<?>[columnNames.length];
        Arrays.fill(columnClasses, String.class);
    }

    /** Returns true if this cell should display as overridden. */
    @Override
    public boolean isCellModified(int row, int column) {
        if(isDynamicRow(row, column)) {
            InitialRateRow dynamicRow = (InitialRateRow)items.get(row);
            final int initialRateColumn = 4; // InitialRate column
            final int percentGageColumn = 5; // PercentGage column
            if(initialRateColumn == column) {
                // The initial rate and percent gage cells are flagged by comparing the row's
                // edited copy with its model; any other column goes to the superclass.
                return dynamicRow.isInitialRateChanged();
            } else if (percentGageColumn == column) {
                return dynamicRow.isPercentGageChanged();
            }
        }
        return super.isCellModified(row, column);
    }

    @Override
    public List<String> getColumnNames() {
        // The superclass result is discarded; the returned list holds only the storage capacity
        // label.
        super.getColumnNames();
        return new ArrayList<>(List.of(DynamicSurfaceParameter.STORAGE_CAPACITY.getLabel(false)));
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The superclass value is fetched for every cell and is replaced only for the rate and
        // gage cells of an InitialRateRow.
        Object value = super.getValueAt(rowIndex, columnIndex);
        if(isDynamicRow(rowIndex, columnIndex)) {
            InitialRateRow dynamicRow = (InitialRateRow)items.get(rowIndex);
            final int initialRateColumn = 4; // InitialRate column
            final int percentGageColumn = 5; // PercentGage column
            if(initialRateColumn == columnIndex) {
                return dynamicRow.getInitialRate();
            } else if (percentGageColumn == columnIndex) {
                return dynamicRow.getPercentGage();
            }
        }
        return value;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // On an InitialRateRow any column from 4 on stays here, so a write to a column past 5 is
        // neither stored nor passed to the superclass.
        if(isDynamicRow(rowIndex, columnIndex)) {
            InitialRateRow dynamicRow = (InitialRateRow) items.get(rowIndex);
            final int initialRateColumn = 4; // InitialRate column
            final int percentGageColumn = 5; // PercentGage column
            if (initialRateColumn == columnIndex) {
                dynamicRow.setInitialRate((String) value);
            } else if (percentGageColumn == columnIndex) {
                dynamicRow.setPercentGage((String) value);
            }
        } else {
            super.setValueAt(value, rowIndex, columnIndex);
        }
    }

    private boolean isDynamicRow (int rowIndex, int columnIndex) {
        final int dynamicColumnOffset = 4; // Dynamic column offset after InitialRateRow.
        // Both conditions must hold: for an InitialRateRow at a given row, column 4 gives true and
        // column 2 gives false, and a row of another type gives false for every column.
        return columnIndex >= dynamicColumnOffset && items.get(rowIndex) instanceof InitialRateRow;
    }
}
