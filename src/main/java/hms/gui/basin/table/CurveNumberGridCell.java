package hms.gui.basin.table;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Configures the curve number Grid Cell table
 */
class CurveNumberGridCell extends BaseTablePanel {
    /**
     * This logs column titles that cannot be found while the table is being built.
     */
    private static final Logger logger = Logger.getLogger(CurveNumberGridCell.class.getName());

    /** Label for SCS Loss Gridded Curve Number (Grid Cell Table), USC units of measure  */
    static final String unitLabelUsc = Messages.getText("Global_GriddedScsLossGridCell_CurveNumber_USC");
    /** Label for SCS Loss Gridded Curve Number (Grid Cell Table), Metric units of measure  */
    static final String unitLabelMetric = Messages.getText("Global_GriddedScsLossGridCell_CurveNumber_Metric");

    /**
     * Creates the curve number grid cell table with the given parent frame
     */
    CurveNumberGridCell(MethodBuilder parentFrame) {
        super(parentFrame);
        setName(TableTitles.gridCellsTableTitle);
    }

    /** Builds and configures {@code this} component */
    @Override
    void onStructureChanged() {
        // LEFT Justified column(s)

        var leftRenderer = new AlignedCellRenderer();
        leftRenderer.setEditableOnly(true);

        // Each lookup is guarded, so a missing subbasin column is logged at SEVERE and the build
        // goes on.
        List.of(ColumnTitles.subbasinColumnTitle).forEach((Consumer<String>) name -> {
            try {
                getColumn(name).setCellRenderer(leftRenderer);
            } catch (IllegalArgumentException e){
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        } );

        // RIGHT Justified column(s)

        List<String> rightJustifiedColumns;
        // Unit system 1 selects the USC label and any other value selects the metric label. These
        // titles must match the ones LossTableModel.reload uses, or getColumn will not find the
        // column.
        if (basin.getUnitSystem() == 1) {
            rightJustifiedColumns = List.of( ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle,
                    unitLabelUsc);
        }
        else {
            rightJustifiedColumns = List.of( ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle,
                    unitLabelMetric);
        }

        // Create a right aligned cell renderer so that all table cells (in the grid) are right aligned
        var renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);

        // This loop has no guard, so an unknown title throws out of builder.
        rightJustifiedColumns.forEach( columnName -> {
            TableColumn column = getColumn(columnName);
            // Need text field that is set to be right aligned as well, so we know the style being used by the cells
            var textField = new AlignedTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor( new ComponentCellEditor(textField) );
            column.setCellRenderer( renderer );
        } );
    }
}
