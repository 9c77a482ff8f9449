/*
 * Listens for presses on a ReachTable and stores the pressed cell in the table's package-visible
 * selectedRow and selectedColumn fields, which ReachSpinnerListener reads when its value changes.
 */
package hms.gui.basin.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ReachMouseAdapter extends MouseAdapter {

  final ReachTable table;

  ReachMouseAdapter(ReachTable owner){
    table = owner;
  }

  // Remembers the pressed cell so the spinner editor knows where to write
  @Override
  public void mousePressed(MouseEvent e) {
    int row = table.rowAtPoint(e.getPoint());
    int column = table.columnAtPoint(e.getPoint());

    // rowAtPoint and columnAtPoint give -1 off the grid, so such presses leave the last recorded
    // cell unchanged.
    if(row >= 0 && column >= 0){
      SwingUtilities.invokeLater(() -> {
        table.selectedRow = row;
        table.selectedColumn = column;
      });
    }
  }
}
