/*
 * Sets up rendering and editing for the reach characteristics table. The name column gets a
 * renderer in editable-only mode. Each numeric column chosen by the basin's unit system gets its
 * own right-aligned text-field editor, and all of them share one right-aligned renderer.
 * getColumnKeys supplies the four numeric titles from the same message keys that ReachTableModel
 * uses for its headers.
 */
package hms.gui.reach;

import hms.Messages;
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

public class GlobalReachTable extends CharacteristicsTable {
   private static final Logger logger = Logger.getLogger(GlobalReachTable.class.getName());

   @SuppressWarnings("unchecked")
    public GlobalReachTable(final CharacteristicsTableBuilder model) {
        super(model);
        List<String> columns2Center = new ArrayList<>(Collections.singletonList(Messages.getString("GlobalReachName")));

        final AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        columns2Center.forEach( column -> {
            try {
                getColumn(column).setCellRenderer(renderer);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });
       // These lookups are not guarded, so the titles must match the column names the model
       // produces for the same unit system.
       columns2Center = getColumnKeys(basin.getUnitSystem());
       final AlignedCellRenderer cellRenderer2 = new AlignedCellRenderer();
       cellRenderer2.setEditableOnly(true);
       cellRenderer2.setHorizontalAlignment(SwingConstants.RIGHT);
       columns2Center.forEach(column -> {
           // The editor needs a fresh text field per column, while one renderer instance serves
           // them all.
           final TableColumn tableColumn = getColumn(column);
           final AlignedTextField field = new AlignedTextField();
           field.setHorizontalAlignment(SwingConstants.RIGHT);
           tableColumn.setCellEditor(new ComponentCellEditor(field));
           tableColumn.setCellRenderer(cellRenderer2);
       });

    }

    @Override
    List<String> getColumnKeys(int unitSystem) {
        // 1 selects the US customary unit system
        if (1 == unitSystem) {
            return usColumnNames();
        }
        return metricColumnNames();
    }

    List<String> usColumnNames() {
        return List.of(Messages.getString("GlobalReachLengthUsc"),
                Messages.getString("GlobalReachSlopeUsc"),
                Messages.getString("GlobalReachReliefUsc"),
                Messages.getString("GlobalReachSinuosityUsc")
                );
    }

    List<String> metricColumnNames() {
        return List.of(Messages.getString("GlobalReachLengthMetric"),
                Messages.getString("GlobalReachSlopeMetric"),
                Messages.getString("GlobalReachReliefMetric"),
                Messages.getString("GlobalReachSinuosityMetric")
        );
    }

}
