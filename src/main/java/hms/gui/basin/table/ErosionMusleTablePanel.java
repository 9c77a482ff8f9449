/*
 * Sets up the MUSLE erosion table's columns whenever its structure changes. The subbasin and
 * gradation-curve headers get a plain renderer. A unit-dependent list of headers then gets
 * right-aligned renderers and text-field editors, and widths are fitted. Finally the
 * gradation-curve column gets a GradationCurveEditor, and refresh passes through to that editor
 * too.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.choice.GradationCurveEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class ErosionMusleTablePanel extends BaseTablePanel {
  private static final Logger LOGGER = Logger.getLogger(ErosionMusleTablePanel.class.getName());
  /**
   * Null until onStructureChanged first runs and replaced on each later run; refresh dereferences
   * it.
   */
  private GradationCurveEditor gradationCurveEditor;

  public ErosionMusleTablePanel(MethodBuilder parentFrame) {
    super(parentFrame);
  }

  @Override
  void onStructureChanged() {

    List<String> listOfString = new ArrayList<>(Arrays.asList(
            Messages.getText("Global_ErosionMusle_Subbasin"),
            Messages.getText("Global_ErosionMusle_GradationCurve")
    ));

    AlignedCellRenderer simpleRenderer = new AlignedCellRenderer();
    simpleRenderer.setEditableOnly(true);

    // apply the same renderer to each column with string values
    listOfString.forEach(columnName -> {
      try {
        getColumn(columnName).setCellRenderer(simpleRenderer);
      } catch (IllegalArgumentException e) {
        LOGGER.log(Level.SEVERE, e, e::getMessage);
      }
    });

    // for the rest of the columns, right justified
    List<String> listOfDouble;
    // The subbasin header is in this list too, so the plain renderer set above is replaced by the
    // right-aligned one and that column also gets a text-field editor.
    if (basin.getUnitSystem() == 1) {
      listOfDouble = new ArrayList<>(Arrays.asList(
              Messages.getText("Global_ErosionMusle_Subbasin"),
              Messages.getText("Global_ErosionMusle_Erodibility"),
              Messages.getText("Global_ErosionMusle_Topographic"),
              Messages.getText("Global_ErosionMusle_Cover"),
              Messages.getText("Global_ErosionMusle_FarmingPractice"),
              Messages.getText("Global_ErosionMusle_Threshold_En"),
              Messages.getText("Global_ErosionMusle_DistributionExponent")
      ));
    } else {
      listOfDouble = new ArrayList<>(Arrays.asList(
              Messages.getText("Global_ErosionMusle_Subbasin"),
              Messages.getText("Global_ErosionMusle_Erodibility"),
              Messages.getText("Global_ErosionMusle_Topographic"),
              Messages.getText("Global_ErosionMusle_Cover"),
              Messages.getText("Global_ErosionMusle_FarmingPractice"),
              Messages.getText("Global_ErosionMusle_Threshold_SI"),
              Messages.getText("Global_ErosionMusle_DistributionExponent")
      ));
    }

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

    // The gradation-curve column is not in the numeric list, so this editor is the only one set
    // for it here.
    gradationCurveEditor = new GradationCurveEditor();

    getColumn(Messages.getText("Global_ErosionMusle_GradationCurve")).setCellEditor(new ComponentCellEditor(gradationCurveEditor));
  }

  @Override
  public void refresh() {
    // The base refresh runs first, then the curve editor refreshes.
    super.refresh();
    gradationCurveEditor.refresh();
  }
}
