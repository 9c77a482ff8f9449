/*
 * Sets up the subbasin kinematic wave transform table whenever its structure changes and names the
 * tab. The subbasin column gets a plain renderer, and length, slope, roughness, area and routing
 * steps get right-aligned text editors and renderers. English or SI labels are picked by the
 * basin's unit system. The routing steps column then has its text editor replaced by a spinner.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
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

import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class RoutingTab extends BaseTablePanel {

  private static final Logger LOGGER = Logger.getLogger(RoutingTab.class.getName());
  /**
   * Looked up once during static initialization, unlike the other labels, which are fetched on
   * every structure change. Both the numeric list and the spinner lookup use this string.
   */
  private static final String ROUTING_STEPS_KEY = Messages.getText("Global_KWaveTransform_RoutingSteps");

  public RoutingTab(MethodBuilder parentFrame){
    super(parentFrame);
  }

  @Override
  void onStructureChanged() {
    setName(Messages.getText("Global_KWaveTransform_Tab1"));
    List<String> regular = new ArrayList<>(Collections.singletonList(Messages.getText("Global_KWaveTransform_Subbasin")));
    final AlignedCellRenderer regularRenderer = new AlignedCellRenderer();
    regularRenderer.setEditableOnly(true);

    regular.forEach(name -> {
      try {
        final TableColumn column = getColumn(name);
        column.setCellRenderer(regularRenderer);
      } catch (IllegalArgumentException e) {
        LOGGER.log(Level.SEVERE, e, e::getMessage);
      }
    });

    List<String> numeric;
    // Unit system 1 picks the _En labels and any other value the _SI labels. These keys match the
    // headers SubbasinTableModel.reload builds, and getColumn would throw on a label with no
    // column.
    if(basin.getUnitSystem() == 1){
      numeric = new ArrayList<>(Arrays.asList(
              Messages.getText("Global_KWaveTransform_Length_En"),
              Messages.getText("Global_KWaveTransform_Slope_En"),
              Messages.getText("Global_KWaveTransform_Roughness"),
              Messages.getText("Global_KWaveTransform_Area"),
              ROUTING_STEPS_KEY
      ));
    }else{
      numeric = new ArrayList<>(Arrays.asList(
              Messages.getText("Global_KWaveTransform_Length_SI"),
              Messages.getText("Global_KWaveTransform_Slope_SI"),
              Messages.getText("Global_KWaveTransform_Roughness"),
              Messages.getText("Global_KWaveTransform_Area"),
              ROUTING_STEPS_KEY
      ));
    }
    final AlignedCellRenderer numericRenderer = new AlignedCellRenderer();
    numericRenderer.setEditableOnly(true);
    numericRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

    numeric.forEach(name -> {
      final TableColumn column = getColumn(name);
      final AlignedTextField field = new AlignedTextField();
      field.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new ComponentCellEditor(field));
      column.setCellRenderer(numericRenderer);
    });

    TableUtils.fitColumnWidths(this);

    // The range is 5 to 99 in steps of 1, starting at 5. Installed after the text-editor loop, it
    // replaces that column's text field. No listener here pushes its changes into the model.
    final SpinnerEditorWidget spinnerField = new SpinnerEditorWidget(new SpinnerNumberModel(5, 5, 99, 1));
    TableColumn routingSteps = getColumn(ROUTING_STEPS_KEY);
    routingSteps.setCellEditor(new ComponentCellEditor(spinnerField));
  }
}
