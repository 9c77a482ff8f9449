package hms.gui.table.editor;

/**
 * The table cell renderer of the editors: AlignedCellRenderer2, whose
 * setEditableOnly turns on shading of the cells the user cannot edit.
 */
public class AlignedCellRenderer extends AlignedCellRenderer2 {

  public AlignedCellRenderer() {
    super();
  }
}
