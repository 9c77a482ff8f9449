/*
 * Configures the Boussinesq table's columns whenever its structure changes. The subbasin column
 * gets a plain renderer, and the numeric and type columns get a shared right-aligned renderer with
 * their own text-field editors. Widths are then fitted, and the two type columns get combo-box
 * editors holding the labels defined in BoussinesqParams. Columns are found by localized header
 * text, and the unit suffix depends on the basin's unit system.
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
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class BoussinesqTablePanel extends BaseTablePanel {
  private static final Logger LOGGER = Logger.getLogger(BoussinesqTablePanel.class.getName());
  /**
   * Header texts of the two mode columns, reused below to find those columns when the combo
   * editors are installed.
   */
  public static final String INITIAL = Messages.getText("Global_Boussinesq_Initial");
  public static final String THRESHOLD = Messages.getText("Global_Boussinesq_Threshold");

  public BoussinesqTablePanel(MethodBuilder parentFrame) {
    super(parentFrame);
  }

  @Override
  void onStructureChanged() {
    List<String> listOfString = new ArrayList<>(Collections.singletonList(
        Messages.getText("Global_Boussinesq_Subbasin")
    ));

    AlignedCellRenderer simpleRenderer = new AlignedCellRenderer();
    simpleRenderer.setEditableOnly(true);

    // apply the same renderer to each column with string values
    listOfString.forEach(columnName -> {
      // getColumn throws IllegalArgumentException for a header not in the table; here that is
      // logged and the column is skipped.
      try {
        getColumn(columnName).setCellRenderer(simpleRenderer);
      } catch (IllegalArgumentException e) {
        LOGGER.log(Level.SEVERE, e, e::getMessage);
      }
    });

    // for the rest of the columns, right justified
    List<String> listOfDouble;
    // Unit system 1 selects the _EN header texts and any other value the _SI ones. Each entry must
    // equal a current header, since getColumn throws otherwise and this loop does not catch it.
    if (basin.getUnitSystem() == 1) {
      listOfDouble = new ArrayList<>(Arrays.asList(
          INITIAL,
          Messages.getText("Global_Boussinesq_InitialFlowPerArea_EN"),
          Messages.getText("Global_Boussinesq_InitialFlow_EN"),
          THRESHOLD,
          Messages.getText("Global_Boussinesq_ThresholdFlow_EN"),
          Messages.getText("Global_Boussinesq_ThresholdRatioToPeak"),
          Messages.getText("Global_Boussinesq_Length_EN"),
          Messages.getText("Global_Boussinesq_Conductivity_EN"),
          Messages.getText("Global_Boussinesq_Porosity")
      ));
    } else {
      listOfDouble = new ArrayList<>(Arrays.asList(
          INITIAL,
          Messages.getText("Global_Boussinesq_InitialFlowPerArea_SI"),
          Messages.getText("Global_Boussinesq_InitialFlow_SI"),
          THRESHOLD,
          Messages.getText("Global_Boussinesq_ThresholdFlow_SI"),
          Messages.getText("Global_Boussinesq_ThresholdRatioToPeak"),
          Messages.getText("Global_Boussinesq_Length_SI"),
          Messages.getText("Global_Boussinesq_Conductivity_SI"),
          Messages.getText("Global_Boussinesq_Porosity")
      ));
    }

    // One renderer instance is shared by every numeric column, while each column gets its own text
    // field below.
    AlignedCellRenderer doubleRenderer = new AlignedCellRenderer();
    doubleRenderer.setEditableOnly(true);
    doubleRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

    listOfDouble.forEach(c -> {
      TableColumn column = getColumn(c);
      AlignedTextField field = new AlignedTextField();
      field.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new ComponentCellEditor(field));
      column.setCellRenderer(doubleRenderer);
    });

    TableUtils.fitColumnWidths(this);

    // Installed after the loop, so these combo editors replace the text-field editors the loop
    // gave INITIAL and THRESHOLD. The items are the same constants BoussinesqParams compares with
    // equals, so a chosen item selects the mode in applyInitialFlow and dispose.
    final String[] comboItems = {BoussinesqParams.INITIAL_TYPE_DIS, BoussinesqParams.INITIAL_TYPE_DIS_PER_AREA};
    ComboBox<String> initialTypeCombo = new ComboBox<>();
    initialTypeCombo.setModel(new DefaultComboBoxModel<>(comboItems));
    getColumn(INITIAL).setCellEditor(new ComponentCellEditor(initialTypeCombo));

    final String[] thresholdItems = {BoussinesqParams.THRESHOLD_FLOW, BoussinesqParams.THRESHOLD_RATIO};
    ComboBox<String> thresholdTypeCombo = new ComboBox<>();
    thresholdTypeCombo.setModel(new DefaultComboBoxModel<>(thresholdItems));
    getColumn(THRESHOLD).setCellEditor(new ComponentCellEditor(thresholdTypeCombo));
  }
}
