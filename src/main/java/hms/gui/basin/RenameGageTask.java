package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;
import hms.model.data.DataUtil;

/**
 * Replaces an old gage name with a new one in the gage column of the owner's table.
 */
class RenameGageTask implements Runnable
{
  final String oldName;
  final String newName;
  final MetEtGagesPanel owner;
  RenameGageTask(MetEtGagesPanel owner, String oldName, String newName) {
    this.owner = owner;
    this.oldName = oldName;
    this.newName = newName;
  }
  @Override
  public void run()
  {
    // A disposed panel is left untouched, not even marked as modified.
    if (owner.disposed) {
      return;
    }
    owner.table.setModified(true);
    CachedTableModel cached = (CachedTableModel)owner.table.getModel();
    int rowCount = cached.getRowCount();
    for (int row = 0; row < rowCount; row++) {
      String tableName = (String)cached.getValueAt(row, 1);
      // Names the collator treats as equal match, and every matching row in column 1 is renamed,
      // not just the first.
      if (DataUtil.getCollator().compare(tableName, oldName) == 0)
        cached.setValueAt(newName, row, 1);
    }
  }
}
