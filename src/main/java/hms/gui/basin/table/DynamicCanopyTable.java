/*
 * Configures the Swing table for canopy parameter rows. onStructureChanged installs renderers and
 * editors by header text each time the column structure changes, with fixed drop-down choices for
 * the data method, simultaneous method and uptake columns. The gage and grid columns get combo
 * boxes filled from the data store's crop-coefficient series and grids, and two listeners created
 * in the constructor refill them when that data changes. updateComboModel replaces a combo's
 * choices and then, on a later event-queue turn, rewrites row values that point at a renamed or
 * vanished entry; refresh detaches both listeners.
 */
package hms.gui.basin.table;

import hms.gui.TableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class DynamicCanopyTable extends BaseTablePanel {
    private static final Logger logger = Logger.getLogger(DynamicCanopyTable.class.getName());
    /**
     * The gage and grid combos are package-visible so GageCanopyListener and GridCanopyListener
     * can pass them back into updateComboModel.
     */
    hms.gui.dsspath.ComboBox<String> gridMethodCombo;
    hms.gui.dsspath.ComboBox<String> gageMethodCombo;
    /**
     * Both listeners are kept so refresh can detach them; being transient, they are left out of
     * any serialized form.
     */
    private transient hms.model.data.grid.DataListener gridCanopyListener;
    private transient hms.model.data.gage.GageChangeEvent gageCanopyListener;

    public DynamicCanopyTable(MethodBuilder parentFrame) {
        super(parentFrame);
        initSources();
    }

    @Override
    void onStructureChanged() {
        // Only the subbasin name column gets the plain aligned renderer here, and a missing column
        // is logged rather than stopping setup.
        List selectedItem = new ArrayList<>(Collections.singletonList(hms.S.getText("Global_DynamicCanopy_Subbasin")));
        hms.gui.table.editor.AlignedCellRenderer cellRenderer = new hms.gui.table.editor.AlignedCellRenderer();
        cellRenderer.setEditableOnly(true);
        // getColumn throws IllegalArgumentException when no column carries that header, which the
        // catch turns into a log entry.
        selectedItem.forEach(parameters -> {
            try {
                this.getColumn(parameters).setCellRenderer(cellRenderer);
            } catch (IllegalArgumentException exception) {
                logger.log(Level.SEVERE, exception, exception::getMessage);
            }
        });

        List panelModified;
        // These texts must match the headers CanopyTableModel.reload builds under the same
        // unit-system test, since getColumn finds columns by identifier; a mismatch in this loop
        // is not caught and throws out of onStructureChanged.
        if (basin.getUnitSystem() == 1) {
            panelModified = new ArrayList<>(Arrays.asList(new String[]{
                    hms.S.getText("Global_DynamicCanopy_InitialCanopy"),
                    hms.S.getText("Global_DynamicCanopy_CanopyStore_En"),
                    hms.S.getText("Global_DynamicCanopy_DataMethod"),
                    hms.S.getText("Global_DynamicCanopy_MethodGage"),
                    hms.S.getText("Global_DynamicCanopy_MethodGrid"),
                    hms.S.getText("CSM_Simultaneous_L"),
                    hms.S.getText("Global_DynamicCanopy_Uptake")
            }));
        } else {
            panelModified = new ArrayList<>(Arrays.asList(new String[]{
                    hms.S.getText("Global_DynamicCanopy_InitialCanopy"),
                    hms.S.getText("Global_DynamicCanopy_CanopyStore_SI"),
                    hms.S.getText("Global_DynamicCanopy_DataMethod"),
                    hms.S.getText("Global_DynamicCanopy_MethodGage"),
                    hms.S.getText("Global_DynamicCanopy_MethodGrid"),
                    hms.S.getText("CSM_Simultaneous_L"),
                    hms.S.getText("Global_DynamicCanopy_Uptake")
            }));
        }

        // One renderer instance is shared by all seven columns, while each column gets its own
        // text-field editor.
        hms.gui.table.editor.AlignedCellRenderer defaultGEHTableCellRenderer = new hms.gui.table.editor.AlignedCellRenderer();
        defaultGEHTableCellRenderer.setEditableOnly(true);
        defaultGEHTableCellRenderer.setHorizontalAlignment(4);
        panelModified.forEach((columnName) -> {
            TableColumn cellRenderer2 = this.getColumn(columnName);
            hms.gui.table.editor.AlignedTextField cellRenderer3 = new hms.gui.table.editor.AlignedTextField();
            cellRenderer3.setHorizontalAlignment(4);
            cellRenderer2.setCellEditor(new hms.gui.table.editor.ComponentCellEditor(cellRenderer3));
            cellRenderer2.setCellRenderer(defaultGEHTableCellRenderer);
        });
        TableUtils.fitColumnWidths(this);

        // The data method choices are fixed as none, gage and grid, in that order.
        String[] methodComboBoxModel = new String[]{
                hms.S.getText("CDY_CropMethod_None"),
                hms.S.getText("Global_DynamicCanopy_DataMethod_Gage"),
                hms.S.getText("Global_DynamicCanopy_DataMethod_Grid")
        };
        hms.gui.dsspath.ComboBox combo1 = new hms.gui.dsspath.ComboBox<>();
        combo1.setModel(new DefaultComboBoxModel<>(methodComboBoxModel));
        this.getColumn(hms.S.getText("Global_DynamicCanopy_DataMethod")).setCellEditor(
                new hms.gui.table.editor.ComponentCellEditor(combo1));

        gageMethodCombo = new hms.gui.dsspath.ComboBox<>();
        this.getColumn(hms.S.getText("Global_DynamicCanopy_MethodGage")).setCellEditor(
                new hms.gui.table.editor.ComponentCellEditor(gageMethodCombo));
        // With no old or new name, matching rows are left alone and any row whose gage is no
        // longer listed is reset to the first entry.
        updateComboModel(gageMethodCombo, this::listCropCoefficientGages, 4, null, null);

        gridMethodCombo = new hms.gui.dsspath.ComboBox<>();
        this.getColumn(hms.S.getText("Global_DynamicCanopy_MethodGrid")).setCellEditor(
                new hms.gui.table.editor.ComponentCellEditor(gridMethodCombo));
        // The grid column, index 5, is filled the same way from the crop-coefficient grids.
        updateComboModel(gridMethodCombo, this::listCropCoefficientGrids, 5, null, null);

        String[] simultaneousOptions = new String[]{
                hms.S.getText("CSM_Simultaneous_WetDry"),
                hms.S.getText("CSM_Simultaneous_DryOnly")
        };
        hms.gui.dsspath.ComboBox combox1 = new hms.gui.dsspath.ComboBox<>();
        combox1.setModel(new DefaultComboBoxModel<>(simultaneousOptions));
        this.getColumn(hms.S.getText("CSM_Simultaneous_L")).setCellEditor(
                new hms.gui.table.editor.ComponentCellEditor(combox1));

        String[] uptakeOptions = new String[]{
                hms.S.getText("Global_DynamicCanopy_Uptake_None"),
                hms.S.getText("Global_DynamicCanopy_Uptake_Simple"),
                hms.S.getText("Global_DynamicCanopy_Uptake_Tension")
        };
        hms.gui.dsspath.ComboBox cbox1 = new hms.gui.dsspath.ComboBox<>();
        cbox1.setModel(new DefaultComboBoxModel<>(uptakeOptions));
        this.getColumn(hms.S.getText("Global_DynamicCanopy_Uptake")).setCellEditor(
                new hms.gui.table.editor.ComponentCellEditor(cbox1));
    }

    private void initSources() {
        this.gridCanopyListener = new GridCanopyListener(this, hms.model.data.DataStore.getGridData());
        this.gageCanopyListener = new GageCanopyListener(this, hms.model.data.DataStore.getGageData());
    }

    /**
     * Replaces a combo's choices with the supplier's list and then checks every row's value in
     * columnIndex. When both halfD and generaterayscount are given, rows whose value equals halfD
     * take generaterayscount; otherwise a row whose value is null or not in the new list takes the
     * list's first entry. For example, after gage A is renamed to B, a row showing A becomes B,
     * while a row showing a removed gage C becomes the no-gage label that both listing methods put
     * at index 0.
     */
    final void updateComboModel(hms.gui.dsspath.ComboBox<String> popupMenu, Supplier<List<String>> owner, int columnIndex,
                                String halfD, String generaterayscount) {
        // The list is read once, so the combo and the row checks see the same snapshot.
        List computedRows = owner.get();
        String[] strings = (String[]) computedRows.toArray(new String[0]);
        popupMenu.setModel(new DefaultComboBoxModel<>(strings));
        // Rows are updated later so the table model is not changed while the combo box model is being replaced
        SwingUtilities.invokeLater(() -> {
            for (int rowIndex = 0; rowIndex < this.getModel().getRowCount(); ++rowIndex) {
                Object elementView = this.getModel().getValueAt(rowIndex, columnIndex);
                if (elementView != null && halfD != null && generaterayscount != null && halfD.equals(elementView.toString())) {
                    // Each rewritten cell is announced through the canopy model so the view
                    // repaints it.
                    this.getModel().setValueAt(generaterayscount, rowIndex, columnIndex);
                    ((CanopyTableModel) this.getModel()).fireTableCellUpdated(rowIndex, columnIndex);
                } else if (elementView == null || !computedRows.contains(elementView.toString())) {
                    // A reset happens only when the rename branch above did not match and the
                    // value is null or absent from the new list.
                    this.getModel().setValueAt(computedRows.get(0), rowIndex, columnIndex);
                    ((CanopyTableModel) this.getModel()).fireTableCellUpdated(rowIndex, columnIndex);
                }
            }

        });
    }

    @Override
    public void refresh() {
        // The parent refresh runs before the data listeners are detached.
        super.refresh();
        this.gridCanopyListener.detach();
        this.gageCanopyListener.detach();
    }

    /**
     * Collects crop-coefficient gage names, sorts them with the shared collator, then inserts the
     * no-gage label at index 0, so the list is never empty even when no gages exist.
     */
    protected List<String> listCropCoefficientGages() {
        List edList =
                hms.model.data.DataStore.getGageData().getSeriesFor(hms.model.data.gage.GageType.CROP_COEFFICIENT);
        List renderedColumns = new ArrayList();
        edList.forEach((gageDataEntry) -> {
            renderedColumns.add(((hms.model.data.gage.DataEntry) gageDataEntry).getName());
        });
        renderedColumns.sort(hms.model.data.DataUtil.getCollator());
        renderedColumns.add(0, hms.S.getText("Global_DynamicCanopy_NoGage"));
        return renderedColumns;
    }

    /**
     * Builds the grid list the same way, with the no-grid label at index 0 after sorting.
     */
    protected List<String> listCropCoefficientGrids() {
        List grids = hms.model.data.DataStore.getGridData().getGridsOfType(hms.model.data.grid.DataType.CROP_COEFFICIENT);
        List editorColumns = new ArrayList();
        grids.forEach(cropGrid -> editorColumns.add(((hms.model.data.grid.CropGrid) cropGrid).getName()));
        editorColumns.sort(hms.model.data.DataUtil.getCollator());
        editorColumns.add(0, hms.S.getText("Global_DynamicCanopy_NoGrid"));
        return editorColumns;
    }
}
