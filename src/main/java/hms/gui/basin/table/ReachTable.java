/*
 * Sets up the kinematic wave reach table's columns each time its structure changes. The reach
 * column gets a plain renderer, and the listed columns get right-aligned text editors and
 * renderers. The initial type, index method and shape columns then swap that editor for combo
 * boxes, and the sub-reach column swaps it for a spinner. Headers are found by localized label,
 * with English or SI unit variants chosen from the basin's unit system. A mouse listener added at
 * construction records the pressed cell for the spinner editor.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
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
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class ReachTable extends BaseTablePanel {

  private static final Logger LOGGER = Logger.getLogger(ReachTable.class.getName());
  /**
   * These hold the last pressed cell. ReachMouseAdapter writes them on the event thread and
   * ReachSpinnerListener reads them; as int fields both are 0 until a press is recorded.
   */
  int selectedRow;
  int selectedColumn;

  public ReachTable(MethodBuilder parentFrame){
    super(parentFrame);
    attachMouseAdapter();
  }

  @Override
  void onStructureChanged() {
    // A missing reach header makes getColumn throw IllegalArgumentException, which is logged here
    // instead of stopping the setup.
    List<String> text = new ArrayList<>(Collections.singletonList(Messages.getText("Global_KWave_Reach")));
    final AlignedCellRenderer regularRenderer = new AlignedCellRenderer();
    regularRenderer.setEditableOnly(true);

    text.forEach(name -> {
      try {
        final TableColumn column = getColumn(name);
        column.setCellRenderer(regularRenderer);
      } catch (IllegalArgumentException e) {
        LOGGER.log(Level.SEVERE, e, e::getMessage);
      }
    });

    List<String> numeric;
    // Unit system 1 selects the _En labels and any other value selects _SI. Each label must name
    // an existing column, since this loop, unlike the reach column's, does not catch getColumn's
    // exception.
    if(basin.getUnitSystem() == 1){
      numeric = new ArrayList<>(Arrays.asList(
              Messages.getText("Global_KWave_InitialType"),
              Messages.getText("Global_KWave_InitialDischarge_EN"),
              Messages.getText("Global_KWave_Length_En"),
              Messages.getText("Global_KWave_ESlope_En"),
              Messages.getText("Global_KWave_ManningsN"),
              Messages.getText("Global_KWave_Reaches"),
              Messages.getText("Global_KWave_Index"),
              Messages.getText("Global_KWave_IndexQ_En"),
              Messages.getText("Global_KWave_IndexC_En"),
              Messages.getText("Global_KWave_Shape"),
              Messages.getText("Global_KWave_Diameter_En"),
              Messages.getText("Global_KWave_Width_En"),
              Messages.getText("Global_KWave_SideSlope_En"),
              Messages.getText("Global_KWave_Invert_En")
      ));
    }else{
      numeric = new ArrayList<>(Arrays.asList(
              Messages.getText("Global_KWave_InitialType"),
              Messages.getText("Global_KWave_InitialDischarge_SI"),
              Messages.getText("Global_KWave_Length_SI"),
              Messages.getText("Global_KWave_ESlope_SI"),
              Messages.getText("Global_KWave_ManningsN"),
              Messages.getText("Global_KWave_Reaches"),
              Messages.getText("Global_KWave_Index"),
              Messages.getText("Global_KWave_IndexQ_SI"),
              Messages.getText("Global_KWave_IndexC_SI"),
              Messages.getText("Global_KWave_Shape"),
              Messages.getText("Global_KWave_Diameter_SI"),
              Messages.getText("Global_KWave_Width_SI"),
              Messages.getText("Global_KWave_SideSlope_SI"),
              Messages.getText("Global_KWave_Invert_SI")
      ));
    }
    final AlignedCellRenderer numericRenderer = new AlignedCellRenderer();
    numericRenderer.setEditableOnly(true);
    numericRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

    // Every listed column first gets a text editor, including the combo and spinner columns. The
    // editors installed below replace it, so they must stay after this loop.
    numeric.forEach(name -> {
      final TableColumn column = getColumn(name);
      final AlignedTextField field = new AlignedTextField();
      field.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new ComponentCellEditor(field));
      column.setCellRenderer(numericRenderer);
    });

    TableUtils.fitColumnWidths(this);

    // These entries are stored as the cell text that ReachRow2 later converts with
    // VariableType.fromDisplayString.
    final String[] initialType = {
            Messages.getText("Global_KWave_Initial_DischargeEqualInflow"),
            Messages.getText("Global_KWave_Initial_SpecifiedDischarge")};

    final ComboBox typeField = new ComboBox<>();
    typeField.setModel(new DefaultComboBoxModel<>(initialType));
    getColumn(Messages.getText("Global_KWave_InitialType")).setCellEditor(new ComponentCellEditor(typeField));

    final String[] indexType = {
            Messages.getText("Global_KWave_IndexFlow"),
            Messages.getText("Global_KWave_IndexCelerity")
    };

    final ComboBox indexField = new ComboBox<>();
    indexField.setModel(new DefaultComboBoxModel<>(indexType));
    getColumn(Messages.getText("Global_KWave_Index")).setCellEditor(new ComponentCellEditor(indexField));

    // These five labels are exactly the ones shapeName produces and parseShape accepts, so any
    // pick maps back to a ChannelShape.
    final String[] shapeNames = {
            Messages.getText("Global_KWave_Circle"),
            Messages.getText("Global_KWave_Deep"),
            Messages.getText("Global_KWave_Rectangle"),
            Messages.getText("Global_KWave_Trapezoid"),
            Messages.getText("Global_KWave_Triangle")
    };


    final ComboBox shapeField = new ComboBox<>();
    shapeField.setModel(new DefaultComboBoxModel<>(shapeNames));
    getColumn(Messages.getText("Global_KWave_Shape")).setCellEditor(new ComponentCellEditor(shapeField));

    final TableModel tableModel = getModel();
    // The range is 2 to 50 in steps of 1, starting at 2. The editor also pushes each change into
    // tableModel at the recorded cell.
    final ReachSpinnerListener spinnerField = new ReachSpinnerListener(this, new SpinnerNumberModel(2, 2, 50, 1), tableModel);
    getColumn(Messages.getText("Global_KWave_Reaches")).setCellEditor(new ComponentCellEditor(spinnerField));
  }

  private void attachMouseAdapter(){
    addMouseListener(new ReachMouseAdapter(this));
  }

  /**
   * Only delegates to the superclass.
   */
  @Override
  public void editingStopped(ChangeEvent e) {
    super.editingStopped(e);
  }
}
