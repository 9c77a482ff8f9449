package hms.gui.basin.table;

import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Spreadsheet view for the deficit and constant method calculator.
 */
public class DeficitTableView extends BaseTablePanel {
    /** Log for reporting errors. */
    private static final Logger LOGGER =
            Logger.getLogger(DeficitTableView.class.getName());

    /**
     * Constructs a view for editing a method using a selected sub-method primitive.
     *
     * @param builder method constructor
     */
    DeficitTableView(final MethodBuilder builder) {
        super(builder);
    }

    /** {@inheritDoc} */
    @Override
    void onStructureChanged() {
        // getSubbasinColumnNames returns the subbasin name header and getParameterColumnNames
        // returns the parameter headers. The model must have been reloaded first, or these lists
        // are null.
        final LinDeficitConstantTableModel model =
            (LinDeficitConstantTableModel) getModel();
        final List<String> nameColumns = model.getSubbasinColumnNames();
        final AlignedCellRenderer linesRenderer = new AlignedCellRenderer();
        linesRenderer.setEditableOnly(true);
        // A header with no matching column makes getColumn throw IllegalArgumentException. The
        // error is logged and the remaining columns are still configured.
        nameColumns.forEach(item -> {
            try {
                getColumn(item).setCellRenderer(linesRenderer);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        });
        // Numeric parameter columns are right-aligned in both the renderer and the editor. One
        // renderer instance is shared by all of them.
        final AlignedCellRenderer doublesRenderer = new AlignedCellRenderer();
        doublesRenderer.setEditableOnly(true);
        doublesRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Unlike the name columns, a missing parameter column here is not caught and stops
        // configuration.
        model.getParameterColumnNames().forEach(item -> {
            final TableColumn column = getColumn(item);
            final AlignedTextField textField = new AlignedTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(textField));
            column.setCellRenderer(doublesRenderer);
        });
        // General table setup runs after all column renderers and editors are in place.
        TableUtils.fitColumnWidths(this);
    }
}
