/*
 * Configures renderers and editors for the Muskingum reach table once its columns exist. The reach
 * column gets an editable-only renderer. The initial-type, initial-discharge, K, X and steps
 * columns share a right-aligned renderer and each get a right-aligned text field editor, after
 * which column widths are fitted. The initial-type and steps editors are then replaced by a
 * two-choice combo box and a bounded spinner, so those assignments must stay after the loop.
 * Headers are looked up by the same message keys MuskingumTableModel uses for its column names, so
 * the two must change together.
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

/**
 * Table holding data for MuskingumReach.
 */
public class MuskingumReachTable extends BaseTablePanel {

  private static final Logger logger19 = Logger.getLogger(MuskingumReachTable.class.getName());

  /**
   * Constructor.
   */
  public MuskingumReachTable(final MethodBuilder parent) {
    super(parent);
  }

  @Override
  void onStructureChanged() {
    List<String> components = new ArrayList<>(
        Collections.singletonList(Messages.getText("Global_Muskingum_Reach")));

    // configure the reach renderer
    AlignedCellRenderer reachRenderer = new AlignedCellRenderer();
    reachRenderer.setEditableOnly(true);

    // attach to the appropriate columns
    components.forEach(headerNameAligned -> {
      // A missing reach column is logged at SEVERE and skipped rather than stopping the rest of
      // the setup.
      try {
        TableColumn col = getColumn(headerNameAligned);
        col.setCellRenderer(reachRenderer);
      } catch (IllegalArgumentException ex) {
        logger19.log(Level.SEVERE, ex, ex::getMessage);
      }
    });

    List<String> editColumns;
    // Unit system 1 selects the English discharge header and any other value selects the SI one.
    // The discharge header is the only difference between the two lists.
    if (basin.getUnitSystem() == 1) {
      editColumns = new ArrayList<>(Arrays.asList(
          Messages.getText("Global_Muskingum_InitialType"),
          Messages.getText("Global_Muskingum_InitialDischarge_EN"),
          Messages.getText("Global_Muskingum_K"),
          Messages.getText("Global_Muskingum_X"),
          Messages.getText("Global_Muskingum_Steps")
      ));
    } else {
      editColumns = new ArrayList<>(Arrays.asList(
          Messages.getText("Global_Muskingum_InitialType"),
          Messages.getText("Global_Muskingum_InitialDischarge_SI"),
          Messages.getText("Global_Muskingum_K"),
          Messages.getText("Global_Muskingum_X"),
          Messages.getText("Global_Muskingum_Steps")
      ));
    }

    // configure the renderer
    AlignedCellRenderer renderer = new AlignedCellRenderer();
    renderer.setEditableOnly(true);
    renderer.setHorizontalAlignment(SwingConstants.RIGHT);

    // attach to the appropriate columns
    editColumns.forEach(headerNameAligned -> {
      // Each column gets its own text field editor, but all of them share one renderer instance. A
      // lookup failure here is not caught, unlike the reach lookup above.
      TableColumn col = getColumn(headerNameAligned);
      AlignedTextField editTf = new AlignedTextField();
      editTf.setHorizontalAlignment(SwingConstants.RIGHT);
      col.setCellEditor(new ComponentCellEditor(editTf));
      col.setCellRenderer(renderer);
    });

    TableUtils.fitColumnWidths(this);

    String[] initialTypes = new String[] {
        Messages.getText("Global_Muskingum_Initial_DischargeEqualInflow"),
        Messages.getText("Global_Muskingum_Initial_SpecifiedDischarge")
    };
    final ComboBox initialTypeBox = new ComboBox<String>();
    initialTypeBox.setModel(new DefaultComboBoxModel<>(initialTypes));
    TableColumn typeTc = getColumn(Messages.getText("Global_Muskingum_InitialType"));
    typeTc.setCellEditor(new ComponentCellEditor(initialTypeBox));

    // The spinner starts at 1 and accepts whole steps from 1 to 99. It replaces the text field
    // editor that the loop set on this column.
    SpinnerEditorWidget steps = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 99, 1));
    TableColumn stepsTC = getColumn(Messages.getText("Global_Muskingum_Steps"));
    stepsTC.setCellEditor(new ComponentCellEditor(steps));
  }
}
