/*
 * Sets up renderers and editors for the Green-Ampt table each time its column structure changes.
 * Columns are looked up by header text, so the headers built here must match those
 * GreenAmptTableModel.reload() produces for the same unit system. The subbasin column gets a
 * renderer, the nine parameter columns get right-aligned text-field editors and renderers, and the
 * initial type and capillarity columns then get ComponentCellEditors wrapping OutflowTypeList and
 * SedimentTypeList.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.OutflowTypeList;
import hms.gui.choice.SedimentTypeList;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Table holding the Green-Ampt editor data.
 */
public class GreenAmptTable extends BaseTablePanel {
    private final static Logger logger = Logger.getLogger(GreenAmptTable.class.getName());

    public GreenAmptTable(MethodBuilder builder) {
        super(builder);
    }


    @Override
    void onStructureChanged() {
        // Holds only the subbasin header; its renderer gets setEditableOnly(true), and no
        // alignment is set on it here.
        List<String> rightAligned =
                new ArrayList<>(Collections.singletonList(Messages.get("Global_GreenAmpt_Subbasin")));

        AlignedCellRenderer nameRenderer = new AlignedCellRenderer();
        nameRenderer.setEditableOnly(true);
        rightAligned.forEach(s -> {
            // JTable.getColumn throws IllegalArgumentException when no column has this header;
            // here the failure is only logged, while the loop below lets it propagate.
            try {
                this.getColumn(s).setCellRenderer(nameRenderer);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        List<String> centeredHeaders;
        // 1 selects the US customary column headers
        if (basin.getUnitSystem() == 1) {
            centeredHeaders = new ArrayList<>(Arrays.asList(
                    Messages.get("Global_GreenAmpt_InitialType"),Messages.get("Global_GreenAmpt_InitialDeficit"),
                    Messages.get("Global_GreenAmpt_InitialContent"), Messages.get("Global_GreenAmpt_SaturatedContent"),
                    Messages.get("Global_GreenAmpt_CapillarityMethod"), Messages.get("Global_GreenAmpt_WetFrontSuction_En"),
                    Messages.get("Global_GreenAmpt_SoilSorptivity_En"), Messages.get("Global_GreenAmpt_Conductivity_En"),
                    Messages.get("Global_GreenAmpt_Impervious")

            ));
        } else {
            centeredHeaders = new ArrayList<>(Arrays.asList(
                    Messages.get("Global_GreenAmpt_InitialType"),Messages.get("Global_GreenAmpt_InitialDeficit"),
                    Messages.get("Global_GreenAmpt_InitialContent"), Messages.get("Global_GreenAmpt_SaturatedContent"),
                    Messages.get("Global_GreenAmpt_CapillarityMethod"), Messages.get("Global_GreenAmpt_WetFrontSuction_SI"),
                    Messages.get("Global_GreenAmpt_SoilSorptivity_SI"), Messages.get("Global_GreenAmpt_Conductivity_SI"),
                    Messages.get("Global_GreenAmpt_Impervious")
                    )
            );
        }

        // One renderer instance is shared by all nine columns, while each column gets its own text
        // field and editor.
        AlignedCellRenderer defaultRenderer = new AlignedCellRenderer();
        defaultRenderer.setEditableOnly(true);
        defaultRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        centeredHeaders.forEach(s -> {
            final TableColumn column = getColumn(s);
            AlignedTextField alignedTextField = new AlignedTextField();
            alignedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(alignedTextField));
            column.setCellRenderer(defaultRenderer);
        });

        TableUtils.fitColumnWidths(this);

        // Associate type setters/editors
        OutflowTypeList outflowTypes = new OutflowTypeList();
        SedimentTypeList sedimentTypes = new SedimentTypeList();

        // Set after the loop so these two editors replace the text-field editors the loop gave the
        // same columns.
        getColumn(Messages.get("Global_GreenAmpt_InitialType")).setCellEditor(new ComponentCellEditor(outflowTypes));
        getColumn(Messages.get("Global_GreenAmpt_CapillarityMethod")).setCellEditor(new ComponentCellEditor(sedimentTypes));
    }

    @Override
    public void refresh() {
        super.refresh();
    }
}
