/*
 * Sets up how the grid-cell table draws and edits its columns, looking each column up by its
 * header text. Headers are loaded once from Messages into static strings, in U.S. customary and
 * metric pairs, and SmaLossTableModel builds its column names from the same strings, so these
 * lookups find the model's columns. On each structure change the subbasin column gets an aligned
 * renderer, and the cell index and parameter columns get a right-aligned renderer plus a
 * right-aligned text-field editor. The basin's unit system decides which header set is used.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

class GriddedSmaLossColumns extends BaseTablePanel {
    private static final Logger log = Logger.getLogger(GriddedSmaLossColumns.class.getName());

    /**
     * These strings are resolved once, when the class is initialized. A header changed here must
     * still match the title SmaLossTableModel.reload puts in the same position, because getColumn
     * finds columns by title.
     */
    static final String maxInfiltrationUsc = Messages.getString("Global_GriddedSmaLossGridCell_MaxInfiltration_USC");
    static final String maxInfiltrationMetric = Messages
            .getString("Global_GriddedSmaLossGridCell_MaxInfiltration_Metric");
    static final String soilStorageUsc = Messages.getString("Global_GriddedSmaLossGridCell_SoilStorage_USC");
    static final String soilStorageMetric = Messages.getString("Global_GriddedSmaLossGridCell_SoilStorage_Metric");
    static final String tensionStorageUsc = Messages.getString("Global_GriddedSmaLossGridCell_TensionStorage_USC");
    static final String tensionStorageMetric = Messages
            .getString("Global_GriddedSmaLossGridCell_TensionStorage_Metric");
    static final String soilPercolationUsc = Messages.getString("Global_GriddedSmaLossGridCell_SoilPercolation_USC");
    static final String soilPercolationMetric = Messages
            .getString("Global_GriddedSmaLossGridCell_SoilPercolation_Metric");

    static final String gw1StorageUsc = Messages.getString("Global_GriddedSmaLossGridCell_GW1Storage_USC");
    static final String gw1StorageMetric = Messages.getString("Global_GriddedSmaLossGridCell_GW1Storage_Metric");
    static final String gw1PercolationUsc = Messages.getString("Global_GriddedSmaLossGridCell_GW1Percolation_USC");
    static final String gw1PercolationMetric = Messages
            .getString("Global_GriddedSmaLossGridCell_GW1Percolation_Metric");
    static final String gw1CoefficientUsc = Messages.getString("Global_GriddedSmaLossGridCell_GW1Coefficient_USC");
    static final String gw1CoefficientMetric = Messages
            .getString("Global_GriddedSmaLossGridCell_GW1Coefficient_Metric");
    static final String gw2StorageUsc = Messages.getString("Global_GriddedSmaLossGridCell_GW2Storage_USC");
    static final String gw2StorageMetric = Messages.getString("Global_GriddedSmaLossGridCell_GW2Storage_Metric");
    static final String gw2PercolationUsc = Messages.getString("Global_GriddedSmaLossGridCell_GW2Percolation_USC");
    static final String gw2PercolationMetric = Messages
            .getString("Global_GriddedSmaLossGridCell_GW2Percolation_Metric");
    static final String gw2CoefficientUsc = Messages.getString("Global_GriddedSmaLossGridCell_GW2Coefficient_USC");
    static final String gw2CoefficientMetric = Messages
            .getString("Global_GriddedSmaLossGridCell_GW2Coefficient_Metric");

    GriddedSmaLossColumns(MethodBuilder parent) {
        super(parent);
        this.setName(TableTitles.gridCellsTableTitle);
    }

    @Override
    void onStructureChanged() {
        List<String> nonEditable = List.of(ColumnTitles.subbasinColumnTitle);
        AlignedCellRenderer cellInfoRenderer = new AlignedCellRenderer();
        cellInfoRenderer.setEditableOnly(true);
        nonEditable.forEach(column -> {
            // A title with no matching column throws IllegalArgumentException, which is logged at
            // SEVERE; the loop goes on, and the editable columns below are still set up.
            try {
                this.getColumn(column).setCellRenderer(cellInfoRenderer);
            } catch (IllegalArgumentException ex) {
                log.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        List<String> editable;
        // unit system 1 uses the U.S. customary headers
        if (basin.getUnitSystem() == 1) {
            editable = List.of(ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle, maxInfiltrationUsc,
                    soilStorageUsc, tensionStorageUsc, soilPercolationUsc, gw1StorageUsc,
                    gw1PercolationUsc, gw1CoefficientUsc, gw2StorageUsc, gw2PercolationUsc,
                    gw2CoefficientUsc);
        } else {
            editable = List.of(ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle, maxInfiltrationMetric,
                    soilStorageMetric, tensionStorageMetric, soilPercolationMetric, gw1StorageMetric,
                    gw1PercolationMetric, gw1CoefficientMetric, gw2StorageMetric, gw2PercolationMetric,
                    gw2CoefficientMetric);
        }
        // One renderer instance is shared by all twelve columns; only the editors are created per
        // column.
        AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
        cellRenderer.setEditableOnly(true);
        cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        editable.forEach(column -> {
            final TableColumn col = this.getColumn(column);
            // A fresh text field and editor are made for each column, so no two columns share an
            // editor component.
            AlignedTextField alignedTextField = new AlignedTextField();
            alignedTextField.setHorizontalAlignment(JTextField.RIGHT);
            ComponentCellEditor coordinateEditor = new ComponentCellEditor(alignedTextField);
            col.setCellEditor(coordinateEditor);
            col.setCellRenderer(cellRenderer);
        });
    }

}
