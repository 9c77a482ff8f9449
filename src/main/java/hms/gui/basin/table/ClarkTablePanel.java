/*
 * Configures the Clark standard parameter table each time its structure changes. It names the tab
 * and gives the text columns left-aligned renderers. It gives the two numeric columns
 * right-aligned renderers and text editors, fits the widths, then installs the choice,
 * percent-curve and method editors on their columns. The percent editor is kept in a field so
 * refresh can refresh it along with the table.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.choice.MethodEditor;
import hms.gui.choice.OptionEditor;
import hms.gui.choice.PercentTableEditor;
import hms.model.data.PairedDataType;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * App view (component) for a Clark Standard Parameters Table
 */
public class ClarkTablePanel extends BaseTablePanel {
    private static final Logger LOGGER = Logger.getLogger(ClarkTablePanel.class.getName());
    /**
     * Set only in onStructureChanged; refresh relies on that method having run first.
     */
    private PercentTableEditor percentEditor;

    /**
     * App view (component) for a Clark Standard Parameters Table
     *
     * @param basin basin to bind to the view.
     */
    public ClarkTablePanel(MethodBuilder basin) {
        super(basin);
    }

    @Override
    void onStructureChanged() {
        setName(Messages.getText("Global_Clark_Tab_Standard"));

        // Column layout
        var columns = List.of(ClarkBaseTableModel.SUBBASIN_TITLE,
                ClarkBaseTableModel.METHOD_TITLE,
                ClarkBaseTableModel.TIME_AREA_TITLE,
                ClarkBaseTableModel.TIME_AREA_CURVE_TITLE);
        // One renderer instance is shared by all four left-aligned columns.
        final var left = new AlignedCellRenderer();
        left.setEditableOnly(true);
        columns.forEach(s ->
        {
            try {
                final var column = getColumn(s); // This may throw IllegalArgumentException if identifier does not exist
                column.setCellRenderer(left);
            } catch (IllegalArgumentException exception) {
                // A missing column is logged and skipped so the remaining columns still get their
                // renderer.
                LOGGER.log(Level.SEVERE, exception, exception::getMessage);
            }
        });

        var strings = List.of(Messages.getText("Global_Clark_TC"),
                Messages.getText("Global_Clark_StorageK"));

        final var right = new AlignedCellRenderer();
        right.setEditableOnly(true);
        right.setHorizontalAlignment(SwingConstants.RIGHT);
        // These lookups are not wrapped, so a title that is not a column ends this method with
        // getColumn's exception.
        strings.forEach(s ->
        {
            final TableColumn column = getColumn(s);
            // Each column gets its own text field while sharing the one right-aligned renderer.
            final AlignedTextField alignedTextField = new AlignedTextField();
            alignedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(alignedTextField));
            column.setCellRenderer(right);
        });
        TableUtils.fitColumnWidths(this);

        // Specialized table columns
        final TableColumn timeAreaColumn = getColumn(ClarkBaseTableModel.TIME_AREA_TITLE);
        // These three columns already have the left renderer from the first loop; only their
        // editors are set here.
        timeAreaColumn.setCellEditor(new ComponentCellEditor(new OptionEditor()));
        percentEditor = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        final TableColumn timeAreaTable = getColumn(ClarkBaseTableModel.TIME_AREA_CURVE_TITLE);
        timeAreaTable.setCellEditor(new ComponentCellEditor(percentEditor));
        final var methodEditor = new MethodEditor();
        final TableColumn methodColumn = getColumn(ClarkBaseTableModel.METHOD_TITLE);
        methodColumn.setCellEditor(new ComponentCellEditor(methodEditor));
    }

    @Override
    public void refresh() {
        super.refresh();
        percentEditor.refresh();
    }
}
