/*
 * Sets up the columns of the SCS curve number table. It gives the subbasin column a renderer, then
 * gives the initial abstraction, curve number and impervious columns right-aligned text editors
 * and a shared renderer, and fits the column widths. Columns are found by header text, which has
 * to match ScscnTableModel.reload.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Configures the columns of the SCS Curve Number table
 */
public class ScscnColumnsView extends BaseTablePanel {
  private static final Logger LOG = Logger.getLogger(ScscnColumnsView.class.getName());

  ScscnColumnsView(MethodBuilder parentFrame) {
    super(parentFrame);
  }

  @Override
  void onStructureChanged() {
    List<String> columnNames = new ArrayList<>(Arrays.asList(
      Messages.get("Global_SCSCN_Subbasin")
    ));

    AlignedCellRenderer renderer = new AlignedCellRenderer();
    renderer.setEditableOnly(true);

    // If the subbasin column can't be found, the error is logged and the other columns are still
    // set up.
    columnNames.forEach(x -> {
      try {
        getColumn(x).setCellRenderer(renderer);
      } catch (IllegalArgumentException e) {
        LOG.log(Level.SEVERE, e, e::getMessage);
      }
    });

    // Unit system 1 selects the _En header and any other value selects _SI. This is the same
    // choice ScscnTableModel.reload makes for column 1, so the lookup finds the same text.
    if (basin.getUnitSystem() == 1) {
      columnNames = new ArrayList<>(Arrays.asList(
        Messages.get("Global_SCSCN_Initial_En"),
        Messages.get("Global_SCSCN_CurveNumber"),
        Messages.get("Global_SCSCN_Impervious")
      ));
    } else {
      columnNames = new ArrayList<>(Arrays.asList(
        Messages.get("Global_SCSCN_Initial_SI"),
        Messages.get("Global_SCSCN_CurveNumber"),
        Messages.get("Global_SCSCN_Impervious")
      ));
    }

    AlignedCellRenderer renderer1 = new AlignedCellRenderer();
    renderer1.setEditableOnly(true);
    renderer1.setHorizontalAlignment(SwingConstants.RIGHT);
    // An IllegalArgumentException from getColumn here is not caught. Each column gets its own text
    // field for editing.
    columnNames.forEach(x -> {
      TableColumn column = getColumn(x);
      AlignedTextField textField = new AlignedTextField();
      textField.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new ComponentCellEditor(textField));
      column.setCellRenderer(renderer1);
    });
    TableUtils.fitColumnWidths(this);
  }
}
