/*
 * Sets up the column renderers and editors of the linear reservoir table each time its structure
 * changes. The subbasin name column gets its own renderer; the twenty data columns, whose flow and
 * rate headers depend on the basin's unit system, each get a right-aligned text editor and one
 * shared right-aligned renderer. After the column widths are fitted, combo box and spinner editors
 * replace the text editors on the initial type, layer type, layer count and steps columns.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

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

public class LinResTable
        extends BaseTablePanel {

    private static final Logger logger = Logger.getLogger(LinResTable.class.getName());


    public LinResTable(MethodBuilder methodBuilder) {
        super(methodBuilder);
    }


    /**
     * Columns are looked up by their message text, so each key used here must yield exactly the
     * header shown in the table.
     */
    @SuppressWarnings("unchecked")
    @Override
    void onStructureChanged() {

        // A one-element list so the name column goes through the same lookup loop, with a failed
        // lookup logged.
        List<String> nameC = new ArrayList<>(Collections.singletonList(Messages.getMessage("Global_LinRes_Subbasin")));

        // 1=1st fixed column (Name)
        AlignedCellRenderer renderer3 = new AlignedCellRenderer();
        renderer3.setEditableOnly(true);
        nameC.forEach(s -> {
            // A missing name column is logged as SEVERE and skipped rather than ending the setup.
            try {
                getColumn(s).setCellRenderer(renderer3);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        List<String> dataC;

        // Unit system 1 selects the _EN flow and rate headers and any other value the _SI ones;
        // the other 14 headers are the same in both lists.
        if (basin.getUnitSystem() == 1) // IP Units
            dataC = new ArrayList<>(Arrays.asList(
                    Messages.getMessage("Global_LinRes_Layers"),
                    Messages.getMessage("Global_LinRes_InitialType"),
                    Messages.getMessage("Global_LinRes_Layer1Type"),
                    Messages.getMessage("Global_LinRes_InitialFlow1_EN"),
                    Messages.getMessage("Global_LinRes_InitialRate1_EN"),
                    Messages.getMessage("Global_LinRes_Fraction1"),
                    Messages.getMessage("Global_LinRes_Coefficient1"),
                    Messages.getMessage("Global_LinRes_Steps1"),
                    Messages.getMessage("Global_LinRes_Layer2Type"),
                    Messages.getMessage("Global_LinRes_InitialFlow2_EN"),
                    Messages.getMessage("Global_LinRes_InitialRate2_EN"),
                    Messages.getMessage("Global_LinRes_Fraction2"),
                    Messages.getMessage("Global_LinRes_Coefficient2"),
                    Messages.getMessage("Global_LinRes_Steps2"),
                    Messages.getMessage("Global_LinRes_Layer3Type"),
                    Messages.getMessage("Global_LinRes_InitialFlow3_EN"),
                    Messages.getMessage("Global_LinRes_InitialRate3_EN"),
                    Messages.getMessage("Global_LinRes_Fraction3"),
                    Messages.getMessage("Global_LinRes_Coefficient3"),
                    Messages.getMessage("Global_LinRes_Steps3")));
        else // SI Units
            dataC = new ArrayList<>(Arrays.asList(
                    Messages.getMessage("Global_LinRes_Layers"),
                    Messages.getMessage("Global_LinRes_InitialType"),
                    Messages.getMessage("Global_LinRes_Layer1Type"),
                    Messages.getMessage("Global_LinRes_InitialFlow1_SI"),
                    Messages.getMessage("Global_LinRes_InitialRate1_SI"),
                    Messages.getMessage("Global_LinRes_Fraction1"),
                    Messages.getMessage("Global_LinRes_Coefficient1"),
                    Messages.getMessage("Global_LinRes_Steps1"),
                    Messages.getMessage("Global_LinRes_Layer2Type"),
                    Messages.getMessage("Global_LinRes_InitialFlow2_SI"),
                    Messages.getMessage("Global_LinRes_InitialRate2_SI"),
                    Messages.getMessage("Global_LinRes_Fraction2"),
                    Messages.getMessage("Global_LinRes_Coefficient2"),
                    Messages.getMessage("Global_LinRes_Steps2"),
                    Messages.getMessage("Global_LinRes_Layer3Type"),
                    Messages.getMessage("Global_LinRes_InitialFlow3_SI"),
                    Messages.getMessage("Global_LinRes_InitialRate3_SI"),
                    Messages.getMessage("Global_LinRes_Fraction3"),
                    Messages.getMessage("Global_LinRes_Coefficient3"),
                    Messages.getMessage("Global_LinRes_Steps3")));

        // Data columns: right-aligned text editors and renderers
        AlignedCellRenderer renderer2 = new AlignedCellRenderer();
        renderer2.setEditableOnly(true);
        renderer2.setHorizontalAlignment(SwingConstants.RIGHT);
        // Each column gets a new AlignedTextField, while renderer2 is one instance shared by all
        // twenty; getColumn is not wrapped here, so a missing header ends the method with an
        // exception.
        dataC.forEach(s -> {
            TableColumn column = getColumn(s);
            AlignedTextField editor2 = new AlignedTextField();
            editor2.setHorizontalAlignment(SwingConstants.RIGHT);

            column.setCellEditor(new ComponentCellEditor(editor2));
            column.setCellRenderer(renderer2);
        });

        // Widths are fitted before the editors below are installed; those editors then replace the
        // text editors set in the loop for their columns.
        TableUtils.fitColumnWidths(this);

        // The initial type column offers two choices, flow and rate, from the Global_LinRes keys.
        String[] comboValues0 = {
                Messages.getMessage("Global_LinRes_InitialType_Flow"),
                Messages.getMessage("Global_LinRes_InitialType_Rate")};
        ComboBox<String> comboBox = new ComboBox<>();
        comboBox.setModel(new DefaultComboBoxModel<>(comboValues0));
        getColumn(Messages.getMessage("Global_LinRes_InitialType")).setCellEditor(new ComponentCellEditor(comboBox));

        // one layer type editor shared by the three layer type columns
        String[] comboValues1 = {
                Messages.getMessage("Global_LinRes_LayerType_Baseflow"),
                Messages.getMessage("Global_LinRes_LayerType_Interflow")};
        ComboBox<String> comboBox1 = new ComboBox<>();
        comboBox1.setModel(new DefaultComboBoxModel<>(comboValues1));
        getColumn(Messages.getMessage("Global_LinRes_Layer1Type")).setCellEditor(new ComponentCellEditor(comboBox1));
        getColumn(Messages.getMessage("Global_LinRes_Layer2Type")).setCellEditor(new ComponentCellEditor(comboBox1));
        getColumn(Messages.getMessage("Global_LinRes_Layer3Type")).setCellEditor(new ComponentCellEditor(comboBox1));

        // The layer count spinner starts at 1 and is limited to 1 to 3 in steps of 1, matching the
        // three layer slots of the edit model.
        SpinnerEditorWidget editorLayers = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 3, 1));
        getColumn(Messages.getMessage("Global_LinRes_Layers")).setCellEditor(new ComponentCellEditor(editorLayers));

        // Each steps column gets its own spinner, starting at 1 and limited to 1 to 99.
        SpinnerEditorWidget editorSteps1 = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 99, 1));
        getColumn(Messages.getMessage("Global_LinRes_Steps1")).setCellEditor(new ComponentCellEditor(editorSteps1));

        SpinnerEditorWidget editorSteps2 = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 99, 1));
        getColumn(Messages.getMessage("Global_LinRes_Steps2")).setCellEditor(new ComponentCellEditor(editorSteps2));

        SpinnerEditorWidget editorSteps3 = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 99, 1));
        getColumn(Messages.getMessage("Global_LinRes_Steps3")).setCellEditor(new ComponentCellEditor(editorSteps3));

    }


    @Override
    public void refresh() {
        super.refresh();
    }

}
