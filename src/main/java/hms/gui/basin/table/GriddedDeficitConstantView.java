/*
 * Table panel for gridded deficit-constant cells that loads the localized column titles. Whenever
 * the table structure changes, it installs renderers and editors, looking each column up by its
 * title. The subbasin column gets its own renderer, and the index and value columns get a shared
 * right-aligned renderer plus a right-aligned text-field editor each. The titles must match those
 * that GriddedDeficitConstantTableModel puts in columnNames for the same unit system.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

@SuppressWarnings("PMD.LongVariable")
class GriddedDeficitConstantView extends BaseTablePanel {

  /**
   * These constants are package-visible so the table model uses the same strings as column names,
   * which lets getColumn find the columns by title.
   */
  static final String INITIAL_USC = Messages.getString(
      "Global_GriddedDeficitConstantGridCell_Initial_USC");
  static final String MAXIMUM_USC = Messages.getString(
      "Global_GriddedDeficitConstantGridCell_Maximum_USC");
  static final String CONSTANT_USC = Messages.getString(
      "Global_GriddedDeficitConstantGridCell_Constant_USC");
  static final String INITIAL_METRIC = Messages.getString(
      "Global_GriddedDeficitConstantGridCell_Initial_Metric");
  static final String MAXIMUM_METRIC = Messages.getString(
      "Global_GriddedDeficitConstantGridCell_Maximum_Metric");
  static final String CONSTANT_METRIC = Messages.getString(
      "Global_GriddedDeficitConstantGridCell_Constant_Metric");
  static final String IMPERVIOUS = Messages.getString(
      "Global_GriddedDeficitConstantGridCell_Impervious");
  private static final Logger logger = Logger.getLogger(
      GriddedDeficitConstantView.class.getName());

  GriddedDeficitConstantView(MethodBuilder frame) {
    super(frame);
    this.setName(TableTitles.gridCellsTableTitle);
  }

  @Override
  void onStructureChanged() {
    List<String> indexColumns = List.of(ColumnTitles.subbasinColumnTitle);
    AlignedCellRenderer idRenderer = new AlignedCellRenderer();
    idRenderer.setEditableOnly(true);
    indexColumns.forEach(name -> {
      try {
        TableColumn column = this.getColumn(name);
        column.setCellRenderer(idRenderer);
      } catch (final IllegalArgumentException e) {
        // A failed lookup of the subbasin column is logged at SEVERE, and setup of the other
        // columns goes on.
        GriddedDeficitConstantView.logger.log(Level.SEVERE, e, e::getMessage);
      }
    });

    List<String> valueColumns;
    // Same test as the model's reload: 1 selects the USC titles.
    if (this.basin.getUnitSystem() == 1) {
      valueColumns = List.of(ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle,
          INITIAL_USC,
          MAXIMUM_USC,
          CONSTANT_USC,
          IMPERVIOUS);
    } else {
      valueColumns = List.of(ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle,
          INITIAL_METRIC,
          MAXIMUM_METRIC,
          CONSTANT_METRIC,
          IMPERVIOUS);
    }
    AlignedCellRenderer numberRenderer = new AlignedCellRenderer();
    numberRenderer.setEditableOnly(true);
    numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    valueColumns.forEach(name -> {
      // Unlike the subbasin lookup, nothing is caught here, so an exception from getColumn ends
      // setup at that column.
      TableColumn column = this.getColumn(name);
      // Each column gets its own text field and editor, while all of them share the one renderer
      // instance.
      AlignedTextField numberField = new AlignedTextField();
      numberField.setHorizontalAlignment(SwingConstants.RIGHT);
      column.setCellEditor(new ComponentCellEditor(numberField));
      column.setCellRenderer(numberRenderer);
    });
  }
}
