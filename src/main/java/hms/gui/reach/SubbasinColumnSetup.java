/*
 * Configures the columns of the subbasin characteristics table after the base table is built. The
 * name column gets a renderer in editable-only mode, and each measurement column, chosen by the
 * basin's unit system, gets a shared right-aligned renderer and its own editor wrapping a
 * right-aligned text field. Columns are looked up by their localized header text, so the keys from
 * getColumnKeys must match the names SubbasinTableModel gives columns 1 to 11 for the same unit
 * system.
 */
package hms.gui.reach;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class SubbasinColumnSetup extends CharacteristicsTable {
    private static final Logger logger = Logger.getLogger(SubbasinColumnSetup.class.getName());

    /**
     * The base constructor runs first, so the columns and the basin field are already in place
     * when the renderers are attached.
     */
    public SubbasinColumnSetup(CharacteristicsTableBuilder builder) {
        super(builder);
        
        // renderer for the name column
        List<String> leftAlignedColumns = new ArrayList<>(Collections.singletonList(Messages.getText("GlobalSubbasinName")));
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);

        // add the alignment cell renderer to the cell renderers of the appropriate columns
        leftAlignedColumns.forEach(columnName -> {
            try {
                // getColumn throws IllegalArgumentException for a header that is not in the table;
                // for the name column the error is logged and the column is skipped.
                getColumn(columnName).setCellRenderer(renderer);
            } catch (IllegalArgumentException ex) {
                logger.log(java.util.logging.Level.SEVERE, ex, ex::getMessage);
            }
        });

        // align all of the middle columns right and specify their editors
        List<String> middleColumns = getColumnKeys(basin.getUnitSystem());
        // A single renderer instance is shared by every middle column.
        AlignedCellRenderer rightAlignedRenderer = new AlignedCellRenderer();
        rightAlignedRenderer.setEditableOnly(true);
        rightAlignedRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        middleColumns.forEach(columnName -> {
            // Nothing is caught here: every key must name an existing column, or getColumn's
            // IllegalArgumentException leaves the constructor.
            TableColumn column = getColumn(columnName);
            // Each column gets its own text field and editor, unlike the shared renderer.
            AlignedTextField textField = new AlignedTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(textField));
            column.setCellRenderer(rightAlignedRenderer);
        });
    }

    @Override
    List<String> getColumnKeys(int unitSystem) {
        // Unit system 1 selects the USC headers and any other value the metric ones;
        // SubbasinTableModel makes the same choice.
        return unitSystem == 1 ? uscColumnKeys() : metricColumnKeys();
    }

    /**
     * Eleven headers in the order of SubbasinTableModel's columns 1 to 11; ReliefRatio and
     * ElongationRatio have no unit suffix and appear in both lists.
     */
    List<String> uscColumnKeys() {
        return List.of(
                Messages.getText("GlobalLongestFlowpathLengthUsc"), Messages.getText("GlobalLongestFlowpathSlopeUsc"),
                Messages.getText("GlobalCentroidalFlowpathLengthUsc"), Messages.getText("GlobalCentroidalFlowpathSlopeUsc"),
                Messages.getText("GlobalTenEightyFiveFlowpathLengthUsc"), Messages.getText("GlobalTenEightyFiveFlowpathSlopeUsc"),
                Messages.getText("GlobalBasinSlopeUsc"), Messages.getText("GlobalBasinReliefUsc"), Messages.getText("GlobalReliefRatio"),
                Messages.getText("GlobalElongationRatio"), Messages.getText("GlobalDrainageDensityUsc")
        );
    }

    /**
     * Same order and count as the USC list, with metric headers for the measurements that have
     * units.
     */
    List<String> metricColumnKeys() {
        return List.of(
                Messages.getText("GlobalLongestFlowpathLengthMetric"), Messages.getText("GlobalLongestFlowpathSlopeMetric"),
                Messages.getText("GlobalCentroidalFlowpathLengthMetric"), Messages.getText("GlobalCentroidalFlowpathSlopeMetric"),
                Messages.getText("GlobalTenEightyFiveFlowpathLengthMetric"), Messages.getText("GlobalTenEightyFiveFlowpathSlopeMetric"),
                Messages.getText("GlobalBasinSlopeMetric"), Messages.getText("GlobalBasinReliefMetric"), Messages.getText("GlobalReliefRatio"),
                Messages.getText("GlobalElongationRatio"), Messages.getText("GlobalDrainageDensityMetric")
        );
    }
}
