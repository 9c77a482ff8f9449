/*
 * Builds a table with one row per grid cell of each subbasin whose selected loss method is a
 * gridded SCS loss, with columns for subbasin name, cell indices i and j, and curve number. reload
 * sets the column titles by unit system and rebuilds the rows; each row is cast to CurveNumberRow
 * when read or edited, and the table listens to each row for property changes. updateItemRows
 * writes the row descriptors back into each loss method's curve number records and then refreshes
 * the table. The listeners registered per loss method are detached in detachItems before the base
 * class detaches its items.
 */
package hms.gui.basin.table;

import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.GriddedScsListener;
import hms.model.basin.loss.ScsLossParameter;
import hms.db.ParameterSet;
import hms.gui.basin2.ElementView;
import hms.basin.sqlite.CellComparator;
import hms.model.basin.GridType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The {@code TableModel} that provides access to the gridded curve number of every grid cell of the
 * subbasins that use the gridded SCS loss method.
 */
class LossTableModel extends AbstractGriddedTable {
    /**
     * One CurveNumberRowListener for each gridded SCS loss method whose rows were added;
     * detachItems detaches and then clears them.
     */
    private final List<GriddedScsListener> listeners;

    /**
     * Creates the gridded curve number table model
     *
     * @param context The {@code ComputationBuilder} that provides access to the subbasins shown in this table
     */
    LossTableModel(ComputationBuilder context) {
        super(context);

        listeners = new ArrayList<>();
    }

    @Override
    public void reload() {
        // Setup the CN column name based upon the unit system (English | Metric)
        if (basinManager.getUnitSystem() == 1){
            // Unit system 1 selects the USC curve number title and any other value selects the
            // metric title. These are the same labels CurveNumberGridCell uses to look up columns
            // by name.
            columnNames = new String[]{ ColumnTitles.subbasinColumnTitle, ColumnTitles.indexIColumnTitle,
                    ColumnTitles.indexJColumnTitle, CurveNumberGridCell.unitLabelUsc };
        } else {
            columnNames = new String[]{ ColumnTitles.subbasinColumnTitle, ColumnTitles.indexIColumnTitle,
                    ColumnTitles.indexJColumnTitle, CurveNumberGridCell.unitLabelMetric };
        }

        columnClasses = new Class<?>[columnNames.length];
        // Every column reports String as its class, even though columns 1 and 2 return int indices
        // from getValueAt.
        Arrays.fill(columnClasses, String.class);

        items.clear();

        // The LinkedHashSet drops duplicate subbasins while keeping the manager's order, so no
        // subbasin's cells are added twice.
        for (var basin : new LinkedHashSet<>(basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList())) {
            addBasinRows(basin);
        }
    }

    @Override
    void onElementChanged(BasinElement2 element) {
        addBasinRows((Subbasin) element);
    }

    private void addBasinRows(final Subbasin basin) {
        // A sortMode of 2 reads the alternate loss method, and any other value reads the primary
        // loss rate. A subbasin whose selected method is not a GriddedScsLoss adds no rows but is
        // still passed to addListener.
        var ht = sortMode == 2 ?
                basin.getAlternateLossMethod() : basin.getLossRate();

        if (ht instanceof GriddedScsLoss loss) {
            var grids = basin.getCells();
            // Rows appear in CellComparator order rather than the order the subbasin returns its
            // cells.
            grids.sort(new CellComparator());

            var rows = loss.getCurveNumberRecords();

            // Records are keyed so that each cell can find its own record. If two records share a
            // key, the later one wins, and a cell with no record passes null values to the view.
            var paramValueMap = new HashMap<Object, ParameterSet>();
            for (var row : rows) {
                paramValueMap.put(row.getKey(), row);
            }

            for (var grid : grids) {
                // Retrieve the curve number for this grid from the map
                var values = paramValueMap.get(grid.getCell());
                var element = ElementView.createGriddedLossView(ht, grid, values);
                element.addPropertyChangeListener(this);

                this.items.add(element);
            }

            // When the curve number uses a state grid, the grid name is pushed into the table
            // before the row listener is attached.
            applyStateGridName(loss);

            addRowListener(loss);
        }

        addListener(basin);
    }

    @Override
    void detachItems() {
        listeners.forEach(l -> {
            if (l != null) {
                l.detach();
            }
        });

        listeners.clear();
        super.detachItems();
    }

    /**
     * Gets the list of column names associated with the parameter values established in this table
     */
    @Override
    public List<String> getColumnNames() {
        return List.of(ScsLossParameter.CURVE_NUMBER.getLabel(false));
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // An out-of-range row or a negative column is ignored, as is any cell that isCellEditable
        // rejects.
        if (row < 0 || row >= items.size() || col < 0) {
            return;
        }

        if (!isCellEditable(row, col)) {
            return;
        }

        var element = (CurveNumberRow) items.get(row);
        switch (col) {
            // Only column 3, the curve number, accepts edits. The row normalizes the text and
            // fires a "curveNumber" change to this table.
            case 3 -> {
                element.setCurveNumber((String) value);
            }
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        Object val = null;

        if(row < 0 || row >= items.size() || col < 0)
            return null;

        var element = (CurveNumberRow) items.get(row);

        switch(col){
            case 0 -> val = element.getName();
            case 1 -> val = element.getIndexI();
            case 2 -> val = element.getIndexJ();
            case 3 -> val = element.getCurveNumber();
        }

        return val;
    }

    @Override
    public boolean isCellModified(int row, int col) {
        if(row < 0 || row >= items.size() || col < 0)
            return false;

        var element = (CurveNumberRow) items.get(row);
        var val = true;

        switch(col){
            case 0, 1, 2 -> val = false;
            case 3 -> val = element.isCurveNumberModified();
        }

        return val;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only the curve number column can be edited

        if(row < 0 || row >= items.size() || col < 0)
            return false;

        boolean val = false;
        var element = (CurveNumberRow) items.get(row);

        switch(col){
            case 3 -> val = element.isEditable(ScsLossParameter.CURVE_NUMBER);
        }

        return val;
    }

    @Override
    public void updateItemRows() {
        for (var basin : basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList()) {
            // String.equals compares the subbasin name with the whole row name as plain text.
            var basinEntry = items.stream()
                    .filter(row -> row.getName().equals(basin.getName()))
                    .map(ElementView::getDescriptor)
                    .collect(Collectors.toSet());

            // This uses the same loss method selection as addBasinRows, so rows are written back
            // to the method they were read from.
            var ht = sortMode == 2 ?
                    basin.getAlternateLossMethod() : basin.getLossRate();

            if (ht instanceof GriddedScsLoss loss) {
                var existing = loss.getCurveNumberRecords();
                basinEntry.removeAll(Set.of(existing));
                loss.setCurveNumberRecords(basinEntry.toArray(ParameterSet[]::new));
            }
       }

        // One table-wide event is fired after all subbasins are written, rather than one event per
        // row.
        this.fireTableDataChanged();
    }

    private void addRowListener(GriddedScsLoss element) {
        // The same element is both observed and passed as the element to update, so its type and
        // grid changes refresh its own curve number cells.
        var listener = new CurveNumberRowListener(this, element, element);
        listeners.add(listener);
    }

    private void applyStateGridName(GriddedScsLoss element) {
        if (element.getCurveNumberInitialType() == GridType.STATE_GRID) {
            var gridName = element.getCurveNumberGrid();
            updateEntry(element, ScsLossParameter.CURVE_NUMBER, gridName);
        }
    }
}
