/*
 * Configures the normal depth reach parameter table and keeps its cross-section choices in step
 * with the stored distance-elevation tables. onStructureChanged gives the reach column an
 * editable-only renderer and gives every unit-specific parameter column a right-aligned text
 * editor. setupEditors then replaces the editors of the initial type, shape and cross-section
 * columns with choice boxes. The constructor creates an ElevationTableListener on the paired data
 * manager. refreshCrossSectionChoices rebuilds the cross-section list in place, and replaceValues
 * rewrites cells that name a given table.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class NormalDepthTable extends BaseTablePanel {

    private static final Logger LOGGER = Logger.getLogger(NormalDepthTable.class.getName());

    /**
     * These header labels are shared by onStructureChanged and setupEditors, and are read from
     * Messages once, when the class is initialized.
     */
    public final static String SHAPE_KEY = Messages.getString("Global_NormalDepth_Shape");

    public final static String INITIAL_TYPE_KEY = Messages.getString("Global_NormalDepth_InitialType");

    public final static String CROSS_SECTION_KEY = Messages.getString("Global_NormalDepth_CrossSectionTable");

    public NormalDepthTable(MethodBuilder parent) {
        super(parent);
        initController();
    }

    @Override
    void onStructureChanged() {
        List<String> columnsWithRenderer = new ArrayList<>(Collections.singletonList(Messages.getString("Global_NormalDepth_Reach")));
        var centerRenderer = new AlignedCellRenderer();
        centerRenderer.setEditableOnly(true);
        // A missing reach column is logged at SEVERE and skipped rather than ending the setup.
        columnsWithRenderer.forEach(c -> {
            try {
                var column = getColumn(c);
                column.setCellRenderer(centerRenderer);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE,e, e::getMessage);
            }

        });

        // setup cell editors
        List<String> editorColumns;
        // Unit system 1 picks the _En labels and any other value the _SI ones. The three key
        // constants and the Manning's n labels appear in both lists of 14 headers.
        if (basin.getUnitSystem() == 1)
            editorColumns = new ArrayList<>(Arrays.asList(INITIAL_TYPE_KEY, Messages.getString("Global_NormalDepth_InitialDischarge_EN"),
                    Messages.getString("Global_NormalDepth_Length_En"),Messages.getString("Global_NormalDepth_ESlope_En"),
                    Messages.getString("Global_NormalDepth_ManningsN"),Messages.getString("Global_NormalDepth_Index_En"),
                    Messages.getString("Global_NormalDepth_Invert_En"),SHAPE_KEY,Messages.getString("Global_NormalDepth_Diameter_En"),
                    Messages.getString("Global_NormalDepth_Width_En"),Messages.getString("Global_NormalDepth_SideSlope_En"),
                    Messages.getString("Global_NormalDepth_LeftManningsN"),Messages.getString("Global_NormalDepth_RightManningsN"),CROSS_SECTION_KEY));
        else
            editorColumns = new ArrayList<>(Arrays.asList(INITIAL_TYPE_KEY, Messages.getString("Global_NormalDepth_InitialDischarge_SI"),
                    Messages.getString("Global_NormalDepth_Length_SI"),Messages.getString("Global_NormalDepth_ESlope_SI"),
                    Messages.getString("Global_NormalDepth_ManningsN"),Messages.getString("Global_NormalDepth_Index_SI"),
                    Messages.getString("Global_NormalDepth_Invert_SI"),SHAPE_KEY,Messages.getString("Global_NormalDepth_Diameter_SI"),
                    Messages.getString("Global_NormalDepth_Width_SI"),Messages.getString("Global_NormalDepth_SideSlope_SI"),
                    Messages.getString("Global_NormalDepth_LeftManningsN"),Messages.getString("Global_NormalDepth_RightManningsN"),CROSS_SECTION_KEY));

        var rightRenderer = new AlignedCellRenderer();
        rightRenderer.setEditableOnly(true);
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Every listed column, including the three choice columns, first gets a text editor.
        // setupEditors runs afterwards and overwrites the editor on those three, so reversing the
        // order would leave them as free text. All of them keep the shared right-aligned renderer.
        editorColumns.forEach(c -> {
            TableColumn column = getColumn(c);
            var editor = new AlignedTextField();
            editor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(editor));
            column.setCellRenderer(rightRenderer);
        });

        TableUtils.fitColumnWidths(this);
        // comboBox editors
        setupEditors();

    }

    private void setupEditors() {
        String[] initialTypes = {Messages.getString("Global_NormalDepth_Initial_DischargeEqualInflow"),
                Messages.getString("Global_NormalDepth_Initial_SpecifiedDischarge")
        };
        var typesCombo = new ComboBox<String>();
        DefaultComboBoxModel<String> typesModel = new DefaultComboBoxModel<>(initialTypes);
        typesCombo.setModel(typesModel);
        getColumn(INITIAL_TYPE_KEY).setCellEditor(new ComponentCellEditor(typesCombo));

        String[] shapes = {Messages.getString("Global_NormalDepth_Circle"), Messages.getString("Global_NormalDepth_8Point"),
                Messages.getString("Global_NormalDepth_Rectangle"), Messages.getString("Global_NormalDepth_Trapezoid"), Messages.getString("Global_NormalDepth_Triangle")
        };
        var shapeCombo = new ComboBox<String>();
        shapeCombo.setModel(new DefaultComboBoxModel<>(shapes));
        getColumn(SHAPE_KEY).setCellEditor(new ComponentCellEditor(shapeCombo));

        // The default table name is always first, followed by the stored distance-elevation table
        // names in PairedDataComparator order. A null list leaves the default as the only choice.
        List<PairedData> pairedDataList = DataStore.getDataList(PairedDataType.DISTANCE_ELEVATION_TABLE);
        List<String> choiceList = new ArrayList<>();
        choiceList.add(NormalDepthModel.DEFAULT_TABLE_NAME); // always add this guy in first position
        if (pairedDataList != null) {
            pairedDataList.sort(new PairedDataComparator());
            pairedDataList.forEach(pd -> choiceList.add(pd.getName()) );
        }

        var cmb = new ComboBox<String>();
        cmb.setModel(new DefaultComboBoxModel<>(choiceList.toArray(new String[0])));
        getColumn(CROSS_SECTION_KEY).setCellEditor(new ComponentCellEditor(cmb));
    }

    private void initController() {
        new ElevationTableListener(this, DataStore.getPairedDataManager());
    }

    /**
     * The row count is taken now, but the scan runs later on the event thread. Each cell in column
     * 14 whose text equals old under the name collator is set to newVal; for example, renaming X
     * to Y changes only the rows whose column 14 matches X.
     */
    final void replaceValues(String old, String newVal) {
        NormalDepthTableModel model = (NormalDepthTableModel) getModel();
        int rowCount = model.getRowCount();
        SwingUtilities.invokeLater(() -> {
            for(int i = 0; i < rowCount; i++) {
                String value = (String) model.getValueAt(i, 14);
                if (DataUtil.getNameCollator().equals(value,old))
                    model.setValueAt(newVal, i, 14);
            }
        });
    }

    /**
     * Builds the same choice list as setupEditors and swaps it into the existing combo's model.
     * This relies on setupEditors having put a ComponentCellEditor wrapping a ComboBox on the
     * cross-section column; otherwise the casts throw ClassCastException.
     */
    final void refreshCrossSectionChoices() {
        List<PairedData> pairedDataList = DataStore.getDataList(PairedDataType.DISTANCE_ELEVATION_TABLE);
        List<String> choiceList = new ArrayList<>();
        choiceList.add(NormalDepthModel.DEFAULT_TABLE_NAME); // always add this guy in first position

        if (pairedDataList != null) {
            pairedDataList.sort(new PairedDataComparator());
            pairedDataList.forEach(pd -> choiceList.add(pd.getName()) );
        }

        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(choiceList.toArray(new String[0]));
        TableColumn column = getColumn(CROSS_SECTION_KEY);
        var cellEditor = (ComponentCellEditor) column.getCellEditor();
        var cbb = (ComboBox)cellEditor.getEditorComponent();
        cbb.setModel(model);
    }


}
