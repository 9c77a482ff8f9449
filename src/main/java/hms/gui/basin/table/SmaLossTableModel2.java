/*
 * Table model for gridded soil-moisture initial conditions, with one BasinInitialConditions row
 * per subbasin whose chosen loss method is a GriddedSoilMoistureAccount. The 24 columns are
 * indexed from 0 to 23 in the order of the names array built in reload. getValueAt, setValueAt,
 * isCellModified and isCellEditable each switch on those same indices, so reordering a column
 * means changing all four switches and the panel's header list. Each row view notifies this model
 * of its property changes. Each grid name column is editable only while its type column resolves
 * to STATE_GRID.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.BasinParameter;
import hms.model.basin.loss.GriddedSoilMoistureAccount;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

class SmaLossTableModel2 extends BasinTableModel3 {

    /** Constructs a new table model with the given view frame. */
    SmaLossTableModel2(ComputationBuilder view) {
        super(view);
    }

    @Override
    public void reload() {
        // Index order here fixes every switch below: 0 is the subbasin name, and each type column
        // is followed by its grid column, with the three initial values at 3, 10 and 17.
        columnNames = new String[] { ColumnTitles.subbasinColumnTitle,
                GriddedSmaLossTable.MAX_INFILTRATION_TYPE,
                GriddedSmaLossTable.MAX_INFILTRATION_GRID,
                GriddedSmaLossTable.INITIAL_SOIL,
                GriddedSmaLossTable.SOIL_STORAGE_TYPE,
                GriddedSmaLossTable.SOIL_STORAGE_GRID,
                GriddedSmaLossTable.TENSION_STORAGE_TYPE,
                GriddedSmaLossTable.TENSION_STORAGE_GRID,
                GriddedSmaLossTable.SOIL_PERCOLATION_TYPE,
                GriddedSmaLossTable.SOIL_PERCOLATION_GRID,
                GriddedSmaLossTable.INITIAL_GW1,
                GriddedSmaLossTable.GW1_STORAGE_TYPE,
                GriddedSmaLossTable.GW1_STORAGE_GRID,
                GriddedSmaLossTable.GW1_PERCOLATION_TYPE,
                GriddedSmaLossTable.GW1_PERCOLATION_GRID,
                GriddedSmaLossTable.GW1_COEFFICIENT_TYPE,
                GriddedSmaLossTable.GW1_COEFFICIENT_GRID,
                GriddedSmaLossTable.INITIAL_GW2,
                GriddedSmaLossTable.GW2_STORAGE_TYPE,
                GriddedSmaLossTable.GW2_STORAGE_GRID,
                GriddedSmaLossTable.GW2_PERCOLATION_TYPE,
                GriddedSmaLossTable.GW2_PERCOLATION_GRID,
                GriddedSmaLossTable.GW2_COEFFICIENT_TYPE,
                GriddedSmaLossTable.GW2_COEFFICIENT_GRID };
        columnClasses = new Class<?>[columnNames.length];
        // All cells are declared String, matching the String casts in setValueAt.
        Arrays.fill(columnClasses, String.class);
        // Rows are cleared first so that reloading rebuilds the list instead of appending to it.
        items.clear();
        // The LinkedHashSet drops repeated subbasins and keeps first-seen order; for [A, B, A]
        // rows are built for A then B only.
        Iterator<?> iterator = new LinkedHashSet<>(this.basinManager.getSubbasins()).iterator();
        while (iterator.hasNext()) {
            // Each element of the subbasin collection is cast to Subbasin; any other type throws
            // ClassCastException.
            addBasinRows((Subbasin) iterator.next());
        }
    }

    @Override
    void onElementChanged(BasinElement2 element) {
        // Changed elements go through the same path as reload, so any new row is appended at the
        // end of items.
        addBasinRows((Subbasin) element);
    }

    private void addBasinRows(Subbasin subbasin) {
        // When sortMode is 2 the row is built from getLossRate2, otherwise from getLossRate.
        Object loss = sortMode == 2 ? subbasin.getLossRate2() : subbasin.getLossRate();
        // Subbasins with any other loss method get no row, but they still get a listener below.
        if (loss instanceof GriddedSoilMoistureAccount model) {
            ElementView view = new BasinInitialConditions(model);
            // The model listens to its own rows, so an edit made through a row view reaches this
            // model.
            view.addPropertyChangeListener(this);
            items.add(view);
        }
        // Called for every subbasin, whether or not a row was added for it.
        addListener(subbasin);
    }

    @Override
    public List<String> getColumnNames() {
        // Returns the three initial storage parameter labels, not the 24 table headers held in
        // columnNames.
        return List.of(BasinParameter.SOIL_INITIAL_STORAGE.getLabel(false),
                BasinParameter.GW1_INITIAL_STORAGE.getLabel(false),
                BasinParameter.GW2_INITIAL_STORAGE.getLabel(false));
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // A negative or too-large row, or a negative column, is ignored; a column past 23 passes
        // this check and falls to the default case.
        if ((rowIndex < 0) || (rowIndex >= items.size()) || (columnIndex < 0)) {
            return;
        }

        // Writes to cells that are not editable are dropped: column 0, and a grid column whose
        // type is not STATE_GRID. For example, a value set in column 5 while column 4 reads
        // another type does nothing.
        if (!isCellEditable(rowIndex, columnIndex)) {
            return;
        }

        BasinInitialConditions view = (BasinInitialConditions) items.get(rowIndex);

        switch (columnIndex) {
            case 1:
                // Values are cast to String, so a non-String value throws ClassCastException.
                view.setMaxInfiltrationInitType(((String) value));
                break;
            case 2:
                view.setMaxInfiltrationGridName(((String) value));
                break;
            case 3:
                view.setInitialSoilPercent((String) value);
                break;
            case 4:
                view.setSoilStorageInitType((String) value);
                break;
            case 5:
                view.setSoilStorageGridName((String) value);
                break;
            case 6:
                view.setTensionStorageInitType((String) value);
                break;
            case 7:
                view.setTensionStorageGridName((String) value);
                break;
            case 8:
                view.setSoilPercolationInitType((String) value);
                break;
            case 9:
                view.setSoilPercolationGridName((String) value);
                break;
            case 10:
                view.setGw1Initial((String) value);
                break;
            case 11:
                view.setGw1StorageInitType((String) value);
                break;
            case 12:
                view.setGw1StorageGridName((String) value);
                break;
            case 13:
                view.setGw1PercolationInitType((String) value);
                break;
            case 14:
                view.setGw1PercolationGridName((String) value);
                break;
            case 15:
                view.setGw1CoefficientInitType((String) value);
                break;
            case 16:
                view.setGw1CoefficientGridName((String) value);
                break;
            case 17:
                view.setGw2Initial((String) value);
                break;
            case 18:
                view.setGw2StorageInitType((String) value);
                break;
            case 19:
                view.setGw2StorageGridName((String) value);
                break;
            case 20:
                view.setGw2PercolationInitType((String) value);
                break;
            case 21:
                view.setGw2PercolationGridName((String) value);
                break;
            case 22:
                view.setGw2CoefficientInitType((String) value);
                break;
            case 23:
                view.setGw2CoefficientGridName((String) value);
                break;
            default:
                break;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if ((rowIndex < 0) || (rowIndex >= items.size()) || (columnIndex < 0)) {
            return null;
        }

        BasinInitialConditions view = (BasinInitialConditions) items.get(rowIndex);

        return switch (columnIndex) {
            // Column 0 is the subbasin's name; it is read-only because isCellEditable returns
            // false for it.
            case 0 -> view.getElementName();
            case 1 -> view.getMaxInfiltrationInitType();
            case 2 -> view.getMaxInfiltrationGridName();
            case 3 -> view.getInitialSoilPercent();
            case 4 -> view.getSoilStorageInitType();
            case 5 -> view.getSoilStorageGridName();
            case 6 -> view.getTensionStorageInitType();
            case 7 -> view.getTensionStorageGridName();
            case 8 -> view.getSoilPercolationInitType();
            case 9 -> view.getSoilPercolationGridName();
            case 10 -> view.getGw1Initial();
            case 11 -> view.getGw1StorageInitType();
            case 12 -> view.getGw1StorageGridName();
            case 13 -> view.getGw1PercolationInitType();
            case 14 -> view.getGw1PercolationGridName();
            case 15 -> view.getGw1CoefficientInitType();
            case 16 -> view.getGw1CoefficientGridName();
            case 17 -> view.getGw2Initial();
            case 18 -> view.getGw2StorageInitType();
            case 19 -> view.getGw2StorageGridName();
            case 20 -> view.getGw2PercolationInitType();
            case 21 -> view.getGw2PercolationGridName();
            case 22 -> view.getGw2CoefficientInitType();
            case 23 -> view.getGw2CoefficientGridName();
            // Columns past 23 read as null.
            default -> null;
        };
    }

    @Override
    public boolean isCellModified(final int row, final int column) {
        if ((row < 0) || (row >= items.size()) || (column < 0)) {
            return false;
        }

        BasinInitialConditions view = (BasinInitialConditions) items.get(row);

        return switch (column) {
            // The name column is never flagged, while an unknown column past 23 reports true
            // through the default case.
            case 0 -> false;
            case 1 -> view.isMaxInfiltrationInitTypeChanged();
            case 2 -> view.isMaxInfiltrationGridNameChanged();
            case 3 -> view.isInitialSoilPercentChanged();
            case 4 -> view.isSoilStorageInitTypeChanged();
            case 5 -> view.isSoilStorageGridNameChanged();
            case 6 -> view.isTensionStorageInitTypeChanged();
            case 7 -> view.isTensionStorageGridNameChanged();
            case 8 -> view.isSoilPercolationInitTypeChanged();
            case 9 -> view.isSoilPercolationGridNameChanged();
            case 10 -> view.isGw1InitialChanged();
            case 11 -> view.isGw1StorageInitTypeChanged();
            case 12 -> view.isGw1StorageGridNameChanged();
            case 13 -> view.isGw1PercolationInitTypeChanged();
            case 14 -> view.isGw1PercolationGridNameChanged();
            case 15 -> view.isGw1CoefficientInitTypeChanged();
            case 16 -> view.isGw1CoefficientGridNameChanged();
            case 17 -> view.isGw2InitialChanged();
            case 18 -> view.isGw2StorageInitTypeChanged();
            case 19 -> view.isGw2StorageGridNameChanged();
            case 20 -> view.isGw2PercolationInitTypeChanged();
            case 21 -> view.isGw2PercolationGridNameChanged();
            case 22 -> view.isGw2CoefficientInitTypeChanged();
            case 23 -> view.isGw2CoefficientGridNameChanged();
            default -> true;
        };
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        if ((row < 0) || (row >= items.size()) || (column < 0)) {
            return false;
        }

        BasinInitialConditions view = (BasinInitialConditions) items.get(row);

        return switch (column) {
            // Each grid name column unlocks only when the text in the type column to its left
            // resolves to STATE_GRID through GridType.fromString.
            case 2 -> GridType.fromString(view.getMaxInfiltrationInitType()) == GridType.STATE_GRID;
            case 5 -> GridType.fromString(view.getSoilStorageInitType()) == GridType.STATE_GRID;
            case 7 -> GridType.fromString(view.getTensionStorageInitType()) == GridType.STATE_GRID;
            case 9 -> GridType.fromString(view.getSoilPercolationInitType()) == GridType.STATE_GRID;
            case 12 -> GridType.fromString(view.getGw1StorageInitType()) == GridType.STATE_GRID;
            case 14 -> GridType.fromString(view.getGw1PercolationInitType()) == GridType.STATE_GRID;
            case 16 -> GridType.fromString(view.getGw1CoefficientInitType()) == GridType.STATE_GRID;
            case 19 -> GridType.fromString(view.getGw2StorageInitType()) == GridType.STATE_GRID;
            case 21 -> GridType.fromString(view.getGw2PercolationInitType()) == GridType.STATE_GRID;
            case 23 -> GridType.fromString(view.getGw2CoefficientInitType()) == GridType.STATE_GRID;
            // Type columns and the three initial value columns are always editable; column 0 and
            // columns past 23 are not.
            case 1, 3, 4, 6, 8, 10, 11, 13, 15, 17, 18, 20, 22 -> true;
            default -> false;
        };
    }

    @Override
    public void updateItemRows() {
        for (ElementView view : items) {
            // Each row view is disposed before the table is told that all data changed; the views
            // remain in items.
            view.dispose();
        }
        fireTableDataChanged();
    }
}
