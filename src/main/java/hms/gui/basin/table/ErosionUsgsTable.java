/*
 * Sets the renderers and editors for the erosion table's columns each time its structure changes,
 * finding columns by the same localized labels that ErosionUsgsTableModel2 uses as column names.
 * Text columns share one renderer, and numeric columns share a right-aligned renderer while each
 * gets its own right-aligned text field editor. The gradation curve column gets a dedicated
 * chooser. onStructureChanged must run before refresh, because refresh uses the chooser it
 * creates.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.GradationCurveEditor;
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

public class ErosionUsgsTable extends BaseTablePanel
{
  private static final Logger LOG = Logger.getLogger(ErosionUsgsTable.class.getName());

  private GradationCurveEditor gradationCurveEditor;

  public ErosionUsgsTable(MethodBuilder owner)
  {
    super(owner);
  }

  @Override
  void onStructureChanged()
  {
    // Label columns are the non-numeric ones; the gradation curve column is listed here for its
    // renderer and gets its editor further down.
    List<String> labelList = new ArrayList<>(Arrays.asList(
      Messages.getString("Global_ErosionUsgs_EA_Subbasin"),
      Messages.getString("Global_ErosionUsgs_EA_GradationCurve")));
    List<String> valueList;
    // unit system 1 uses the US customary column labels
    if(basin.getUnitSystem() == 1)
    {
      valueList = new ArrayList<>(Arrays.asList(
        Messages.getString("Global_ErosionUsgs_EA_Relief_En"),
        Messages.getString("Global_ErosionUsgs_EA_BurnArea_En"),
        Messages.getString("Global_ErosionUsgs_EA_Threshold_En"),
        Messages.getString("Global_ErosionUsgs_EA_DistributionExponent")
      ));
    }
    else
    {
      valueList = new ArrayList<>(Arrays.asList(
        Messages.getString("Global_ErosionUsgs_EA_Relief_SI"),
        Messages.getString("Global_ErosionUsgs_EA_BurnArea_SI"),
        Messages.getString("Global_ErosionUsgs_EA_Threshold_SI"),
        Messages.getString("Global_ErosionUsgs_EA_DistributionExponent")
      ));
    }

    AlignedCellRenderer stringCellRenderer = new AlignedCellRenderer();
    stringCellRenderer.setEditableOnly(true);
    labelList.forEach(label -> {
      try {
        // A label that matches no column is logged at SEVERE and skipped, and setup carries on
        // with the remaining labels.
        getColumn(label).setCellRenderer(stringCellRenderer);
      }
      catch (IllegalArgumentException e) {
        LOG.log(Level.SEVERE, e, e::getMessage);
      }
    });

    AlignedCellRenderer numericCellRenderer = new AlignedCellRenderer();
    numericCellRenderer.setEditableOnly(true);
    numericCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    valueList.forEach(value -> {
      TableColumn column = getColumn(value);
      // Only the renderer is shared; each numeric column gets its own text field and its own
      // editor.
      AlignedTextField alignedTextField = new AlignedTextField();
      alignedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new ComponentCellEditor(alignedTextField));
      column.setCellRenderer(numericCellRenderer);
    });

    TableUtils.fitColumnWidths(this);

    // Kept in a field so refresh can release it.
    gradationCurveEditor = new GradationCurveEditor();
    getColumn(Messages.getString("Global_ErosionUsgs_EA_GradationCurve")).setCellEditor(new ComponentCellEditor(gradationCurveEditor));
  }

  @Override
  public void refresh()
  {
    super.refresh();
    // Relies on onStructureChanged having already created the editor; before that the field is
    // null.
    gradationCurveEditor.refresh();
  }
}
