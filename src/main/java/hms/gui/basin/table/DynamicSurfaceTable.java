/*
 * Sets up the Swing columns of the gridded dynamic surface table. onStructureChanged names the
 * panel, gives the text columns and the initial-surface column their renderers and editors, fits
 * the column widths, then installs combo-box editors on the surface store and infiltration method
 * columns. Columns are found by their localized header text, so the keys must match the ones the
 * table model uses. The surface store editor is kept in a field because refresh also refreshes it,
 * so onStructureChanged must run before refresh.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.FixedExcludedComboBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.grid.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Table for the gridded dynamic surface parameters.
 */
public class DynamicSurfaceTable extends BaseTablePanel {

    private static final Logger LOGGER = Logger.getLogger(DynamicSurfaceTable.class.getName());
    /**
     * Created in onStructureChanged and used by refresh; it is null until the structure has been
     * set up once.
     */
    private GridOptionsComboBox surfaceStoreEditor;

    DynamicSurfaceTable(MethodBuilder parent) {
        super(parent);
    }

    @Override
    void onStructureChanged() {
        setName(Messages.getString("Global_GriddedDynamicSurface_Title"));
        configureTextColumns();
        configureInitialSurface();

        // Widths are fitted after the renderers are set and before the combo-box editors are
        // installed.
        TableUtils.fitColumnWidths(this);
        FixedExcludedComboBox infiltrationEditor = new FixedExcludedComboBox();
        // Offers only storage capacity grids. It is replaced on every structure change, so refresh
        // reaches the editor in the current column.
        surfaceStoreEditor = new GridOptionsComboBox(DataType.STORAGE_CAPACITY);
        getColumn(Messages.getString("USD_InfiltrationMethod_L"))
                .setCellEditor(new ComponentCellEditor(infiltrationEditor));
        getColumn(Messages.getString("Global_GriddedDynamicSurface_SurfaceStore"))
                .setCellEditor(new ComponentCellEditor(surfaceStoreEditor));
    }

    private void configureInitialSurface() {
        // Unlike configureTextColumns, this loop does not catch the IllegalArgumentException that
        // getColumn throws for a missing header, so the exception propagates.
        List<String> columns = new ArrayList<>(
                List.of(Messages.getString("Global_DynamicSurface_InitialSurface")));
        // One right-aligned renderer is shared by every column in the list, while each column gets
        // its own text field editor.
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        columns.forEach(c -> {
            TableColumn column = getColumn(c);
            AlignedTextField editor = new AlignedTextField();
            editor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(editor));
            column.setCellRenderer(renderer);
        });
    }

    private void configureTextColumns() {
        List<String> columns = new ArrayList<>(
                Arrays.asList(Messages.getString("Global_DynamicSurface_Subbasin"),
                        Messages.getString("Global_GriddedDynamicSurface_SurfaceStore"),
                        Messages.getString("USD_InfiltrationMethod_L")));
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        columns.forEach(c -> {
            // getColumn throws IllegalArgumentException when no column has that identifier. The
            // error is logged so the remaining columns still get the renderer.
            try {
                getColumn(c).setCellRenderer(renderer);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        // Brings the surface store editor's grid choices up to date after the base panel
        // refreshes.
        surfaceStoreEditor.refresh();
    }
}
