/*
 * Spinner editor for the sub-reach column. On each value change, after the superclass handles it,
 * it writes the spinner's value straight into the table model at the cell that ReachMouseAdapter
 * last recorded in the owning table.
 */
package hms.gui.basin.table;

import hms.gui.dsspath.SpinnerEditorWidget;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;

class ReachSpinnerListener extends SpinnerEditorWidget {
  final TableModel tableModel;
  final ReachTable owner;

  ReachSpinnerListener(ReachTable owner, SpinnerNumberModel model, TableModel tableModel) {
    super(model);
    this.owner = owner;
    this.tableModel = tableModel;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    super.stateChanged(e);
    int selectedRow = owner.selectedRow;
    int selectedColumn = owner.selectedColumn;
    if(selectedRow >= 0 && selectedColumn >= 0){
      tableModel.setValueAt(getValue(), selectedRow, selectedColumn);
    }
  }
}
