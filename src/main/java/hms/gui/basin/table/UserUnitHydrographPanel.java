/*
 * Configures the user unit hydrograph table and keeps its table-name choices current.
 * onStructureChanged installs shared renderers and text editors, fits widths, and then replaces
 * the table and passes editors with a combo of UHG_TABLE names and a spinner. The constructor
 * attaches a UhTableListener, which calls refreshCombo and replaceMatching when paired data is
 * added, removed or renamed. refreshCombo expects the table column's editor to be the
 * ComponentCellEditor around a ComboBox that onStructureChanged installs.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class UserUnitHydrographPanel extends BaseTablePanel {
    private static final Logger logger = Logger.getLogger(UserUnitHydrographPanel.class.getName());

    static final String TABLE_NAME = Messages.getText("Global_UserUH_Table");
    static final String NO_NAME_LABEL = Messages.getText("Global_UserUH_TableNoName");

    public UserUnitHydrographPanel(MethodBuilder parentFrame) {
        super(parentFrame);

        // The listener object is not kept in a field; only its registration on the paired-data
        // container lasts beyond this call.
        attachTableListener();
    }

    @Override
    void onStructureChanged(){
        // Construct and install a shared renderer for the subbasin column.

        List<String> subbasinColumn = new ArrayList<>(Collections.singletonList(Messages.getText("Global_UserUH_Subbasin")));
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        subbasinColumn.forEach(c -> {
            try {
                this.getColumn(c).setCellRenderer(renderer);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        // Construct and install editors and a shared renderer for the table and passes columns.

        List<String> unitizedColumns = new ArrayList<>(Arrays.asList(TABLE_NAME, Messages.getText("Global_UserUH_Passes")));
        AlignedCellRenderer valueRenderer = new AlignedCellRenderer();
        valueRenderer.setEditableOnly(true);
        valueRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // The text editors set here for the table and passes columns are overwritten below by the
        // combo and spinner; only the shared right-aligned renderer remains.
        unitizedColumns.forEach(c -> {
            final TableColumn column = this.getColumn(c);
            // Editor
            final AlignedTextField textField = new AlignedTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(textField));
            // Renderer
            column.setCellRenderer(valueRenderer);
        });

        // Widths are fitted before the combo and spinner editors are installed.
        TableUtils.fitColumnWidths(this);

        // Building combo box for table names

        final List<PairedData> uhgPairedData = ProjectDataRegistry.listElements(PairedDataType.UHG_TABLE);
        final List<String> uhgTables = new ArrayList<>();
        // The placeholder always comes first, ahead of the sorted table names.
        uhgTables.add(NO_NAME_LABEL);
        if (uhgPairedData != null) {
            uhgPairedData.sort(new PairedDataComparator());
            for (final PairedData data : uhgPairedData) {
                uhgTables.add(data.getPatternName());
            }
        }
        final ComboBox uhgCombo = new ComboBox();
        uhgCombo.setModel(new DefaultComboBoxModel<>(uhgTables.toArray(new String[0])));

        getColumn(TABLE_NAME).setCellEditor(new ComponentCellEditor(uhgCombo));

        // Building the spinner for the number of passes.

        final SpinnerEditorWidget spinner = new SpinnerEditorWidget(new SpinnerNumberModel(0, 0, 25, 1));
        getColumn(Messages.getText("Global_UserUH_Passes")).setCellEditor(new ComponentCellEditor(spinner));
    }

    private void attachTableListener(){
        new UhTableListener(this, ProjectDataRegistry.getPairedDataContainer());
    }

    /**
     * Scans every row and replaces cells in the given column whose text the data collator
     * considers equal to oldName. For example, with rows [T1, T2, T1], replacing T1 with T3 in
     * column 1 gives [T3, T2, T3]. The panel's model must be a UserUnitHydrographTableModel, or
     * the cast throws.
     */
    final void replaceMatching(final String oldName, final String newName, final int columnIndex) {
        final UserUnitHydrographTableModel model = (UserUnitHydrographTableModel)this.getModel();
        final int rowCount = model.getRowCount();
        for (int i = 0; i < rowCount; ++i) {
            final String name = (String)model.getValueAt(i, columnIndex);
            if (DataUtil.getCollator().equals(name, oldName)) {
                model.setValueAt(newName, i, columnIndex);
            }
        }
    }

    /**
     * Rebuilds the choice list the same way onStructureChanged does and swaps it into the existing
     * combo. The column's editor must already be a ComponentCellEditor wrapping a ComboBox, or a
     * cast throws. The no-name placeholder is added whatever type is passed.
     */
    final void refreshCombo(final String columnName, final PairedDataType type) {
        final List<PairedData> uhgPairedData = ProjectDataRegistry.listElements(type);
        final List<String> uhgTables = new ArrayList<>();
        uhgTables.add(NO_NAME_LABEL);
        if (uhgPairedData != null) {
            uhgPairedData.sort(new PairedDataComparator());
            for (final PairedData data : uhgPairedData) {
                uhgTables.add(data.getPatternName());
            }
        }
        final DefaultComboBoxModel uhgModel = new DefaultComboBoxModel<>(uhgTables.toArray(new String[0]));
        final ComboBox uhgCombo = (ComboBox)((ComponentCellEditor)this.getColumn(columnName).getCellEditor()).getEditorComponent();
        uhgCombo.setModel(uhgModel);
    }
}
