/*
 * Configures the Smith Parlange table's columns and keeps its temperature-gage column in step with
 * the project's gage list. onStructureChanged installs renderers and editors by looking columns up
 * by their header text, so its header lists must match those built in
 * SmithParlangeTableModel.reload. A TemperatureGageListener on the registry's gage data calls
 * refreshComboBox on each add, rename or removal; that call rebuilds the combo box choices and
 * repairs row values. dispose detaches the listener.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class SmithParlangeTable extends BaseTablePanel {
    private static final Logger LOGGER = Logger.getLogger(SmithParlangeTable.class.getName());
    /**
     * A new instance replaces this on each onStructureChanged; TemperatureGageListener reads this
     * field each time it refreshes.
     */
    ComboBox<String> temperatureGageComboBox;
    /**
     * Created as the table is constructed and detached only in dispose.
     */
    private final transient GageChangeEvent temperatureGageListener = new TemperatureGageListener(this,
        ProjectDataRegistry.getGageData());

    public SmithParlangeTable(MethodBuilder parent) {
        super(parent);
    }

    @Override
    void onStructureChanged() {
        final List<String> txtColumn = new ArrayList<>(Collections.singletonList(
            Messages.getString("Global_SmithParlange_Subbasin")));
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        txtColumn.forEach(colname -> {
            try {
                // JTable.getColumn throws IllegalArgumentException when no column has this header.
                // Here the exception is logged, whereas the numeric loop below lets it propagate.
                TableColumn col = getColumn(colname);
                col.setCellRenderer(renderer);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        });

        final List<String> numberColumn;
        // Unit system 1 selects the _En header keys and any other value the _SI keys, the same
        // choice the table model makes for its headers.
        if (basin.getUnitSystem() == 1) {
            numberColumn = new ArrayList<>(Arrays.asList(
                Messages.getString("Global_SmithParlange_InitialContent"),
                Messages.getString("Global_SmithParlange_ResidualContent"),
                Messages.getString("Global_SmithParlange_SaturatedContent"),
                Messages.getString("Global_SmithParlange_BubblingPressure_En"),
                Messages.getString("Global_SmithParlange_PoreDistribution"),
                Messages.getString("Global_SmithParlange_Conductivity_En"),
                Messages.getString("Global_SmithParlange_Impervious"),
                Messages.getString("Global_SmithParlange_TempGage"),
                Messages.getString("Global_SmithParlange_BetaZero_En")));
        } else {
            numberColumn = new ArrayList<>(Arrays.asList(
                Messages.getString("Global_SmithParlange_InitialContent"),
                Messages.getString("Global_SmithParlange_ResidualContent"),
                Messages.getString("Global_SmithParlange_SaturatedContent"),
                Messages.getString("Global_SmithParlange_BubblingPressure_SI"),
                Messages.getString("Global_SmithParlange_PoreDistribution"),
                Messages.getString("Global_SmithParlange_Conductivity_SI"),
                Messages.getString("Global_SmithParlange_Impervious"),
                Messages.getString("Global_SmithParlange_TempGage"),
                Messages.getString("Global_SmithParlange_BetaZero_SI")));
        }
        AlignedCellRenderer numberRenderer = new AlignedCellRenderer();
        numberRenderer.setEditableOnly(true);
        numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // The gage column is in this list too and gets a text editor here; the combo box editor
        // set after the loop replaces it, so that step must stay after this one.
        numberColumn.forEach(colname -> {
            TableColumn column = getColumn(colname);
            final AlignedTextField number = new AlignedTextField();
            number.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(number));
            column.setCellRenderer(numberRenderer);
        });

        TableUtils.fitColumnWidths(this);

        temperatureGageComboBox = new ComboBox<>();
        TableColumn temperatureGageColumn = getColumn(
            Messages.getString("Global_SmithParlange_TempGage"));
        temperatureGageColumn.setCellEditor(new ComponentCellEditor(temperatureGageComboBox));
        // 8 is the model index of the gage column, with 0 being the subbasin name. No rename is
        // passed, so rows are only reset when their gage is no longer listed.
        refreshComboBox(temperatureGageComboBox, this::getTemperatureGageNames, 8, null, null);
    }

    final void refreshComboBox(ComboBox<String> comboBox, 
        Supplier<List<String>> nameService, int column, String oldName, String newName) {
        // The supplier must return at least one name, since rows whose value is missing fall back
        // to the first entry; getTemperatureGageNames always puts the no-name label there.
        List<String> items = nameService.get();
        String[] renames = items.toArray(new String[0]);
        comboBox.setModel(new DefaultComboBoxModel<>(renames));
        // The row fix-up runs later on the Swing event thread, after the caller returns, and reads
        // the table model's rows as they are at that time.
        SwingUtilities.invokeLater(() -> {
            for (int ndx = 0; ndx < getModel().getRowCount(); ndx++) {
                Object object = getModel().getValueAt(ndx, column);
                // On a rename, rows holding the old name take the new one; for example, oldName
                // "T1" and newName "T2" turn every "T1" cell into "T2". setValueAt passes the
                // value through the record's setter, and fireTableCellUpdated redraws the cell.
                if ((object != null) && (oldName != null && newName != null) && 
                        (oldName.equals(object.toString()))) {
                    getModel().setValueAt(newName, ndx, column);
                    ((SmithParlangeTableModel) getModel()).fireTableCellUpdated(ndx, column);
                } else if (object == null || !items.contains(object.toString())) {
                    // set selected if selected value is not available or null
                    getModel().setValueAt(items.get(0), ndx, column);
                    ((SmithParlangeTableModel) getModel()).fireTableCellUpdated(ndx, column);
                }
            }
        });
    }

    /**
     * Returns the no-name label first, then every temperature gage name from the registry in
     * DataEntry.byName order; the label is inserted after sorting so it stays at index 0.
     */
    protected List<String> getTemperatureGageNames() {
        List<DataEntry> elements = ProjectDataRegistry.getGageData()
            .listElements(GageType.TEMPERATURE_GAGE);
        List<String> items = new ArrayList<>();
        elements.sort(DataEntry.byName());
        elements.forEach(el -> items.add(el.getName()));
        items.add(0, Messages.getString("Global_SmithParlange_TableNoName"));
        return items;
    }

    @Override
    public void dispose() {
        // The gage listener is detached after the base disposal, so a disposed table no longer
        // reacts to gage changes.
        super.dispose();
        temperatureGageListener.detach();
    }
}
