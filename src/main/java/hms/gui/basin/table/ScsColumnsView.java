/*
 * Sets up the columns of the SCS unit graph table each time its structure changes. It gives the
 * subbasin column a renderer, and gives the type and lag columns right-aligned text editors and
 * renderers. It then sizes the columns, and finally gives the type column a combo box of graph
 * type labels. Columns are found by their header text, so the message keys must match the ones in
 * ScsTableModel.reload.
 */
package hms.gui.basin.table;

import static hms.Messages.get;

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

/**
 * Configures the columns of the SCS unit graph table
 */
public class ScsColumnsView extends BaseTablePanel {

  //==============================================================================
  // static data
  //==============================================================================
  private static final Logger LOG = Logger.getLogger(ScsColumnsView.class.getName());
  //==============================================================================
  // constructor
  //==============================================================================

  public ScsColumnsView(MethodBuilder parentFrame) {
    super(parentFrame);
  }

  //==============================================================================
  // initColumns method
  //==============================================================================
  @Override
  void onStructureChanged() {
    setName(get("Global_SCS_Title"));
    // These headers must equal the ones ScsTableModel.reload builds, or the column lookups below
    // fail.
    List<String> columnNames = new ArrayList<>(Collections.singletonList(
      get("Global_SCS_Subbasin")
    ));

    AlignedCellRenderer renderer = new AlignedCellRenderer();
    renderer.setEditableOnly(true);

    // If the subbasin column can't be found, the IllegalArgumentException is logged and setup goes
    // on.
    columnNames.forEach(x -> {
      try {
        getColumn(x).setCellRenderer(renderer);
      } catch (IllegalArgumentException e) {
        LOG.log(Level.SEVERE, e, e::getMessage);
      }
    });

    columnNames = new ArrayList<>(Arrays.asList(
      get("Global_SCS_Type"),
      get("Global_SCS_LagTime")
    ));

    AlignedCellRenderer renderer1 = new AlignedCellRenderer();
    renderer1.setEditableOnly(true);
    renderer1.setHorizontalAlignment(SwingConstants.RIGHT);
    // Unlike the subbasin loop, an IllegalArgumentException from these lookups is not caught. Each
    // column gets its own text field, while all of them share renderer1.
    columnNames.forEach(x -> {
      TableColumn column = getColumn(x);
      AlignedTextField textField = new AlignedTextField();
      textField.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new ComponentCellEditor(textField));
      column.setCellRenderer(renderer1);
    });

    TableUtils.fitColumnWidths(this);

    // These labels use the same keys, in the same order, as UnitGraphItem.toTypeLabel. This lets
    // any value picked here be turned back into a type by labelToType.
    List<String> list = new ArrayList<>();
    list.add(get("TSC_Type_Standard"));
    list.add(get("TSC_Type_Delmarva"));
    list.add(get("TSC_Type_100"));
    list.add(get("TSC_Type_150"));
    list.add(get("TSC_Type_200"));
    list.add(get("TSC_Type_250"));
    list.add(get("TSC_Type_300"));
    list.add(get("TSC_Type_350"));
    list.add(get("TSC_Type_400"));
    list.add(get("TSC_Type_450"));
    list.add(get("TSC_Type_500"));
    list.add(get("TSC_Type_550"));
    list.add(get("TSC_Type_600"));
    ComboBox<String> comboBox = new ComboBox<>();
    comboBox.setModel(new DefaultComboBoxModel<>(list.toArray(new String[0])));
    // This runs after the loop, so it replaces the text field editor the loop gave the type
    // column.
    getColumn(get("Global_SCS_Type")).setCellEditor(new ComponentCellEditor(comboBox));
  }
}
