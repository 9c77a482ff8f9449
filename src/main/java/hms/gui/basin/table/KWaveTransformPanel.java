/*
 * Sets up the columns of the transform parameter table each time onStructureChanged runs. It names
 * the tab, gives the subbasin column an editable-only renderer, and gives every value column a
 * right-aligned renderer and text-field editor. The basin's unit system decides which localized
 * header labels are looked up, so these labels must match the headers the table actually has.
 * Afterwards the subreach and shape columns have their text editors replaced by a bounded spinner
 * and a fixed list of shapes.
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
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableColumn;

public class KWaveTransformPanel extends BaseTablePanel {

  private final static Logger logger = Logger
      .getLogger(KWaveTransformPanel.class.getName());

  /**
   * These two labels use the same key in both unit systems, so they are built once and reused both
   * in the value list and in the later editor overrides.
   */
  private static final String subreachesColumn = Messages.getText(
      "Global_KWaveTransform_Subreaches");
  private static final String shapeColumn = Messages.getText(
      "Global_KWaveTransform_Shape");

  public KWaveTransformPanel(MethodBuilder parentEditor) {
    super(parentEditor);
  }

  @Override
  void onStructureChanged() {
    setName(Messages.getText("Global_KWaveTransform_Tab2"));

    {
      // A one-column list. Each column named here gets nameRenderer, and a header the table lacks
      // is logged at SEVERE instead of stopping the rest of the setup.
      final List<String> linksToRender = new ArrayList<>(
          Collections.singletonList(Messages.getText(
              "Global_KWaveTransform_Subbasin")));

      AlignedCellRenderer nameRenderer = new AlignedCellRenderer();
      nameRenderer.setEditableOnly(true);

      linksToRender.forEach(columnName -> {
        try {
          this.getColumn(columnName)
              .setCellRenderer(nameRenderer);
        } catch (IllegalArgumentException e) {
          logger.log(Level.SEVERE, e, e::getMessage);
        }
      });
    }

    // right-align the value columns
    List<String> values;
    // A unit system of 1 selects the _En keys for the length, slope, area, diameter, width and
    // side-slope headers, and any other value selects the _SI keys. Manning, subreaches and shape
    // share one key.
    if (basin.getUnitSystem() == 1) {
      values = new ArrayList<>(Arrays.asList(

          Messages.getText("Global_KWaveTransform_Length_En"),
          Messages.getText("Global_KWaveTransform_Slope_En"),
          Messages.getText("Global_KWaveTransform_Manning"), subreachesColumn,
          Messages.getText("Global_KWaveTransform_Area_En"),
          shapeColumn,
          Messages.getText("Global_KWaveTransform_Diameter_En"),
          Messages.getText("Global_KWaveTransform_Width_En"),
          Messages.getText("Global_KWaveTransform_SideSlope_En")));

    } else {

      values = new ArrayList<>(Arrays.asList(

          Messages.getText("Global_KWaveTransform_Length_SI"),
          Messages.getText("Global_KWaveTransform_Slope_SI"),
          Messages.getText("Global_KWaveTransform_Manning"), subreachesColumn,
          Messages.getText("Global_KWaveTransform_Area_SI"),
          shapeColumn,
          Messages.getText("Global_KWaveTransform_Diameter_SI"),
          Messages.getText("Global_KWaveTransform_Width_SI"),
          Messages.getText("Global_KWaveTransform_SideSlope_SI")));
    }

    AlignedCellRenderer valueRenderer = new AlignedCellRenderer();
    valueRenderer.setEditableOnly(true);
    valueRenderer.setHorizontalAlignment(JLabel.RIGHT);
    // Lookups here are not caught, so a missing header stops the method. The subreaches and shape
    // columns also go through this loop and keep valueRenderer after their editors are replaced
    // below.
    values.forEach(columnName -> {
      TableColumn column = this.getColumn(columnName);
      AlignedTextField textField = new AlignedTextField();
      textField.setHorizontalAlignment(JTextField.RIGHT);
      column.setCellEditor(new ComponentCellEditor(textField));
      column.setCellRenderer(valueRenderer);
    });

    TableUtils.fitColumnWidths(this);

    // Initial value 2, minimum 2, maximum 99, step 1, so a subreach count outside 2 to 99 cannot
    // be entered. This editor replaces the text field set in the loop.
    final SpinnerEditorWidget subreachesSpinner = new SpinnerEditorWidget(
        new SpinnerNumberModel(2, 2, 99, 1));
    this.getColumn(subreachesColumn)
        .setCellEditor(new ComponentCellEditor(subreachesSpinner));

    final String[] shapes = new String[] {
        Messages.getText("Global_KWaveTransform_Circle"),
        Messages.getText("Global_KWaveTransform_Deep"),
        Messages.getText("Global_KWaveTransform_Rectangle"),
        Messages.getText("Global_KWaveTransform_Trapezoid"),
        Messages.getText("Global_KWaveTransform_Triangle")
    };

    // The five shape labels appear in array order, and this editor replaces the text field given
    // to the shape column above.
    ComboBox<String> shapeComboBox = new ComboBox<>();
    shapeComboBox.setModel(new DefaultComboBoxModel<>(shapes));
    this.getColumn(shapeColumn)
        .setCellEditor(new ComponentCellEditor(shapeComboBox));
  }
}
