/*
 * Sets up how the layered Green-Ampt loss table draws and edits its cells each time its column
 * structure changes. The subbasin column gets a left-aligned renderer, and a missing header for it
 * is only logged. Sixteen parameter columns get a shared right-aligned renderer and their own
 * right-aligned text editors. Headers for conductivity, seepage, percolation, wetting-front
 * suction and both layer thicknesses come in _EN or _SI form, chosen by the basin's unit system.
 * Column widths are fitted last, after every renderer is in place.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class LayeredGaTable extends BaseTablePanel{

    private static final Logger logger = Logger.getLogger(LayeredGaTable.class.getName());

    LayeredGaTable(MethodBuilder view) {
        super(view);
    }

    @Override
    void onStructureChanged() {

        // Only the subbasin lookup is guarded: an IllegalArgumentException is logged and the loop
        // goes on.
        List<String> leftJustifiedColumns = new ArrayList<>(Collections.singletonList(
                Messages.getText("Global_LayeredGA_Subbasin")));
        AlignedCellRenderer leftRenderer = new AlignedCellRenderer();
        leftRenderer.setEditableOnly(true);
        leftJustifiedColumns.forEach(column -> {
            try {
                TableColumn tc = getColumn(column);
                tc.setCellRenderer(leftRenderer);
            } catch (IllegalArgumentException ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        final List<String> rightJustifiedColumns;
        // Columns are found by header text, so the order of this list only sets the order in which
        // they are configured, not where they appear.
        rightJustifiedColumns = new ArrayList<>();

        rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_InitialContent1"));
        rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_InitialContent2"));
        // Unit system 1 picks the _EN variant of these four headers and any other value the _SI
        // variant; the initial-content, dry-duration and impervious headers are the same in both.
        if (basin.getUnitSystem() == 1) {
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_Conductivity_EN"));
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_MaxSeep_EN"));
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_MaxPerc_EN"));
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_WetFrontSuction_EN"));
        } else {
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_Conductivity_SI"));
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_MaxSeep_SI"));
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_MaxPerc_SI"));
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_WetFrontSuction_SI"));
        }
        rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_DryDuration"));
        rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_Impervious"));
        // The thickness headers depend on the unit system too, so each layer's thickness is tested
        // on its own.
        if (basin.getUnitSystem() == 1) {
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_Thickness1_EN"));
        }
        else{
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_Thickness1_SI"));
        }
        rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_SatContent1"));
        rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_FieldCapacity1"));
        rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_WiltPoint1"));
        if (basin.getUnitSystem() == 1) {
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_Thickness2_EN"));
        }
        else{
            rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_Thickness2_SI"));
        }
        rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_SatContent2"));
        rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_FieldCapacity2"));
        rightJustifiedColumns.add(Messages.getText("Global_LayeredGA_WiltPoint2"));

        // One renderer is shared, but each column gets its own text field and editor. Unlike the
        // subbasin lookup, a missing header here is not caught, so the method stops before the
        // remaining columns and the width fitting.
        final AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
        rightRenderer.setEditableOnly(true);
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        rightJustifiedColumns.forEach(column -> {
            TableColumn tc = getColumn(column);

            final AlignedTextField htf = new AlignedTextField();
            htf.setHorizontalAlignment(SwingConstants.RIGHT);
            final ComponentCellEditor cce = new ComponentCellEditor(htf);
            tc.setCellEditor(cce);
            tc.setCellRenderer(rightRenderer);
        });

        TableUtils.fitColumnWidths(this);
    }
}
