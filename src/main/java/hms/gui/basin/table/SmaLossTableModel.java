package hms.gui.basin.table;

import app.grid.GridCell;
import hms.basin.sqlite.CellComparator;
import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.BasinParameter;
import hms.model.basin.loss.GriddedSoilMoistureAccount;
import hms.model.basin.loss.HydrologyEvent;
import hms.db.ParameterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Table model with one row per grid cell of each subbasin whose selected loss method is a gridded
 * soil moisture account; column indexes 3 to 12 map to the ten parameters in header order.
 */
class SmaLossTableModel extends AbstractGriddedTable {
    private final List<SoilAccountListener> gridListeners = new ArrayList<>();

    SmaLossTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        // Header order fixes the column indexes used by getValueAt, setValueAt, isGridded and
        // isCellEditable; reordering here requires changing all four switches.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[] { ColumnTitles.subbasinColumnTitle, ColumnTitles.indexIColumnTitle,
                    ColumnTitles.indexJColumnTitle,
                    GriddedSmaLossColumns.maxInfiltrationUsc,
                    GriddedSmaLossColumns.soilStorageUsc, GriddedSmaLossColumns.tensionStorageUsc,
                    GriddedSmaLossColumns.soilPercolationUsc, GriddedSmaLossColumns.gw1StorageUsc,
                    GriddedSmaLossColumns.gw1PercolationUsc, GriddedSmaLossColumns.gw1CoefficientUsc,
                    GriddedSmaLossColumns.gw2StorageUsc, GriddedSmaLossColumns.gw2PercolationUsc,
                    GriddedSmaLossColumns.gw2CoefficientUsc };
        } else {
            columnNames = new String[] { ColumnTitles.subbasinColumnTitle, ColumnTitles.indexIColumnTitle,
                    ColumnTitles.indexJColumnTitle,
                    GriddedSmaLossColumns.maxInfiltrationMetric,
                    GriddedSmaLossColumns.soilStorageMetric, GriddedSmaLossColumns.tensionStorageMetric,
                    GriddedSmaLossColumns.soilPercolationMetric, GriddedSmaLossColumns.gw1StorageMetric,
                    GriddedSmaLossColumns.gw1PercolationMetric, GriddedSmaLossColumns.gw1CoefficientMetric,
                    GriddedSmaLossColumns.gw2StorageMetric, GriddedSmaLossColumns.gw2PercolationMetric,
                    GriddedSmaLossColumns.gw2CoefficientMetric };
        }
        // Every column reports String, matching the String casts in setValueAt.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        items.clear();
        // The LinkedHashSet drops duplicate subbasins while keeping their order, so a basin listed
        // twice does not add its cells twice.
        new LinkedHashSet<>(basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList()).forEach(this::addBasinRows);
    }

    @Override
    void onElementChanged(BasinElement2 ue) {
        // Appends rows without clearing, so an element reported changed more than once may gain
        // repeated items.
        addBasinRows((Subbasin) ue);
    }

    private void addBasinRows(Subbasin basin) {
        // View mode 2 shows the alternate loss method; any other mode shows the primary one.
        HydrologyEvent he = sortMode == 2 ? basin.getAlternateLossMethod() : basin.getLossRate();
        // Subbasins with another loss method add no rows but are still registered below.
        if (he instanceof GriddedSoilMoistureAccount account) {
            List<GridCell> gridCells = basin.getCells();
            // Sorts the basin's own list in place, so the cell order also changes for other
            // holders of that list.
            gridCells.sort(new CellComparator());
            ParameterSet[] gridResults = account.computeGridResults();
            // Results are keyed by basin cell; a cell without a computed result gets a null
            // descriptor, and a later result for the same cell replaces an earlier one.
            Map<Object, ParameterSet> results = new HashMap<Object, ParameterSet>();
            for (ParameterSet ps : gridResults) {
                results.put(ps.getKey(), ps);
            }
            for (GridCell gc : gridCells) {
                final ElementView view = ElementView.createGriddedLossView(he, gc, results.get(gc.getCell()));
                view.addPropertyChangeListener(this);
                items.add(view);
            }
            // Grid bindings are applied before the listener is attached, so later grid changes
            // come through the listener.
            bindGridParameters(account);
            addGridListener(account);
        }
        addListener(basin);
    }

    @Override
    void detachItems() {
        // Listeners are detached before the base class detaches items, and the list is cleared so
        // a reload does not detach them twice.
        for (SoilAccountListener listener : gridListeners) {
            if (listener != null) {
                listener.detach();
            }
        }
        gridListeners.clear();
        super.detachItems();
    }

    @Override
    public List<String> getColumnNames() {

        return List.of(BasinParameter.SOIL_INFILTRATION_RATE.getLabel(false),
                BasinParameter.SOIL_STORAGE_CAPACITY.getLabel(false),
                BasinParameter.SOIL_TENSION_CAPACITY.getLabel(false),
                BasinParameter.SOIL_PERC_RATE.getLabel(false),
                BasinParameter.GW1_STORAGE_CAPACITY.getLabel(false),
                BasinParameter.GW1_PERC_RATE.getLabel(false),
                BasinParameter.GW1_ROUTE_COEFF.getLabel(false),
                BasinParameter.GW2_STORAGE_CAPACITY.getLabel(false),
                BasinParameter.GW2_PERC_RATE.getLabel(false),
                BasinParameter.GW2_ROUTE_COEFF.getLabel(false));
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Out-of-range rows and negative columns are ignored; editability is checked next so
        // read-only parameters keep their value.
        if (rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
            return;
        }
        if (!isCellEditable(rowIndex, columnIndex)) {
            return;
        }
        // Assumes every row view is a GriddedSoilMoistureRow; another view type throws
        // ClassCastException.
        GriddedSoilMoistureRow smColumn = (GriddedSoilMoistureRow) items.get(rowIndex);
        // Columns 0 to 2 and anything above 12 have no setter, so edits there are dropped.
        switch (columnIndex) {
        case 3 -> smColumn.setInfiltration((String) aValue);
        case 4 -> smColumn.setSoilStorage((String) aValue);
        case 5 -> smColumn.setTensionStorage((String) aValue);
        case 6 -> smColumn.setSoilPercolation((String) aValue);
        case 7 -> smColumn.setGw1Storage((String) aValue);
        case 8 -> smColumn.setGw1Percolation((String) aValue);
        case 9 -> smColumn.setGw1Coefficient((String) aValue);
        case 10 -> smColumn.setGw2Storage((String) aValue);
        case 11 -> smColumn.setGw2Percolation((String) aValue);
        case 12 -> smColumn.setGw2Coefficient((String) aValue);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
            return null;
        }
        GriddedSoilMoistureRow smColumn = (GriddedSoilMoistureRow) items.get(rowIndex);

        Object value = switch (columnIndex) {
        case 0 -> smColumn.getElementName();
        case 1 -> smColumn.getIndex();
        case 2 -> smColumn.getSubIndex();
        case 3 -> smColumn.getInfiltration();
        case 4 -> smColumn.getSoilStorage();
        case 5 -> smColumn.getTensionStorage();
        case 6 -> smColumn.getSoilPercolation();
        case 7 -> smColumn.getGw1Storage();
        case 8 -> smColumn.getGw1Percolation();
        case 9 -> smColumn.getGw1Coefficient();
        case 10 -> smColumn.getGw2Storage();
        case 11 -> smColumn.getGw2Percolation();
        case 12 -> smColumn.getGw2Coefficient();
        default -> null;
        };
        return value;
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
            return false;
        }
        GriddedSoilMoistureRow smColumn = (GriddedSoilMoistureRow) items.get(rowIndex);
        // Name and index columns are never gridded; an unknown column index reports true.
        boolean gridded = switch (columnIndex) {
        case 0, 1, 2 -> false;
        case 3 -> smColumn.isInfiltrationChanged();
        case 4 -> smColumn.isSoilStorageChanged();
        case 5 -> smColumn.isTensionStorageChanged();
        case 6 -> smColumn.isSoilPercolationChanged();
        case 7 -> smColumn.isGw1StorageChanged();
        case 8 -> smColumn.isGw1PercolationChanged();
        case 9 -> smColumn.isGw1CoefficientChanged();
        case 10 -> smColumn.isGw2StorageChanged();
        case 11 -> smColumn.isGw2PercolationChanged();
        case 12 -> smColumn.isGw2CoefficientChanged();
        default -> true;
        };

        return gridded;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
            return false;
        }
        GriddedSoilMoistureRow smColumn = (GriddedSoilMoistureRow) items.get(rowIndex);
        boolean editable = switch (columnIndex) {
        case 3 -> smColumn.isEditable(BasinParameter.SOIL_INFILTRATION_RATE);
        case 4 -> smColumn.isEditable(BasinParameter.SOIL_STORAGE_CAPACITY);
        case 5 -> smColumn.isEditable(BasinParameter.SOIL_TENSION_CAPACITY);
        case 6 -> smColumn.isEditable(BasinParameter.SOIL_PERC_RATE);
        case 7 -> smColumn.isEditable(BasinParameter.GW1_STORAGE_CAPACITY);
        case 8 -> smColumn.isEditable(BasinParameter.GW1_PERC_RATE);
        case 9 -> smColumn.isEditable(BasinParameter.GW1_ROUTE_COEFF);
        case 10 -> smColumn.isEditable(BasinParameter.GW2_STORAGE_CAPACITY);
        case 11 -> smColumn.isEditable(BasinParameter.GW2_PERC_RATE);
        case 12 -> smColumn.isEditable(BasinParameter.GW2_ROUTE_COEFF);
        default -> false;
        };

        return editable;
    }

    @Override
    public void updateItemRows() {
        for (Subbasin eachBasin : basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList()) {
            // String.equals compares the basin name with the whole row name as plain text.
            List<ElementView> rowItems = items.stream()
                    .filter(gc -> gc.getElementName().equals(eachBasin.getName())).toList();
            List<ParameterSet> updatedRows = new ArrayList<>();
            HydrologyEvent he = sortMode == 2 ? eachBasin.getAlternateLossMethod()
                    : eachBasin.getLossRate();

            // Each row's values, as the row gives them (toParameterSet).
            Set<ParameterSet> itemSelf = rowItems.stream()
                    .map(ElementView::toParameterSet).collect(Collectors.toSet());
            // Only basins using the gridded account are written back; others are left unchanged.
            if (he instanceof GriddedSoilMoistureAccount grlm) {
                // keeps only the row descriptors that the account does not already hold
                itemSelf.removeAll(Set.of(grlm.computeGridResults()));
                updatedRows.addAll(itemSelf);
                // Only the descriptors not already present are written; the account keeps its
                // unchanged results.
                grlm.setGridResults(
                        updatedRows.toArray(new ParameterSet[updatedRows.size()]));
            }
        }
        // Fires one full data change after all basins are processed, not per basin.
        this.fireTableDataChanged();
    }

    private void addGridListener(GriddedSoilMoistureAccount account) {
        // The same account serves as both the listened-to account and the update target.
        SoilAccountListener listener = new GridParameterListener(this, account, account);
        gridListeners.add(listener);
    }

    private void bindGridParameters(
            GriddedSoilMoistureAccount gridLossBinding) {

        // Each parameter is bound to its grid name only when its state is STATE_GRID; other states
        // leave the entry untouched.
        GridType infState = gridLossBinding.getInfiltrationState();
        if (infState == GridType.STATE_GRID) {
            String infName = gridLossBinding.getInfiltrationGrid();
            updateEntry(gridLossBinding, BasinParameter.SOIL_INFILTRATION_RATE, infName);
        }

        GridType maxState = gridLossBinding.getSoilStorageState();
        if (maxState == GridType.STATE_GRID) {
            String maxName = gridLossBinding.getSoilStorageGrid();
            updateEntry(gridLossBinding, BasinParameter.SOIL_STORAGE_CAPACITY, maxName);
        }

        GridType soilTensionState = gridLossBinding.getTensionStorageState();
        if (soilTensionState == GridType.STATE_GRID) {
            String maxTensionName = gridLossBinding.getTensionStorageGrid();
            updateEntry(gridLossBinding, BasinParameter.SOIL_TENSION_CAPACITY, maxTensionName);
        }

        GridType sDeepPercolationUnitState = gridLossBinding.getSoilPercolationState();
        if (sDeepPercolationUnitState == GridType.STATE_GRID) {
            String sDeepPercolationUnitName = gridLossBinding.getSoilPercolationGrid();
            updateEntry(gridLossBinding, BasinParameter.SOIL_PERC_RATE, sDeepPercolationUnitName);
        }

        /**
         * GW1 FIELDS
         */

        GridType gw1Max = gridLossBinding.getGw1StorageState();
        if (gw1Max == GridType.STATE_GRID) {
            String gw1MaxName = gridLossBinding.getGw1StorageGrid();
            updateEntry(gridLossBinding, BasinParameter.GW1_STORAGE_CAPACITY, gw1MaxName);
        }

        GridType gw1Rate = gridLossBinding.getGw1PercolationState();
        if (gw1Rate == GridType.STATE_GRID) {
            String gw1RateName = gridLossBinding.getGw1PercolationGrid();
            updateEntry(gridLossBinding, BasinParameter.GW1_PERC_RATE, gw1RateName);
        }

        GridType gw1Coefficient = gridLossBinding.getGw1CoefficientState();
        if (gw1Coefficient == GridType.STATE_GRID) {
            String gw1CoefficientName = gridLossBinding.getGw1CoefficientGrid();
            updateEntry(gridLossBinding, BasinParameter.GW1_ROUTE_COEFF, gw1CoefficientName);
        }

        GridType gw2Max = gridLossBinding.getGw2StorageState();
        if (gw2Max == GridType.STATE_GRID) {
            String gw2MaxName = gridLossBinding.getGw2StorageGrid();
            updateEntry(gridLossBinding, BasinParameter.GW2_STORAGE_CAPACITY, gw2MaxName);
        }

        GridType gw2Rate = gridLossBinding.getGw2PercolationState();
        if (gw2Rate == GridType.STATE_GRID) {
            String gw2RateName = gridLossBinding.getGw2PercolationGrid();
            updateEntry(gridLossBinding, BasinParameter.GW2_PERC_RATE, gw2RateName);
        }

        GridType gw2Coefficient = gridLossBinding.getGw2CoefficientState();
        if (gw2Coefficient == GridType.STATE_GRID) {
            String gw2CoefficientName = gridLossBinding.getGw2CoefficientGrid();
            updateEntry(gridLossBinding, BasinParameter.GW2_ROUTE_COEFF, gw2CoefficientName);
        }
    }

}
