/*
 * Brings the zone table in line with the panel's zoneRows by padding it with blank rows or
 * trimming rows from the bottom. It then rewrites both columns of every row.
 */
package hms.gui.forecast;

import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;

class ZoneTableRefresher implements Runnable {
  final ResultsTable table;
  final UnselectParametersPanel panel;

  ZoneTableRefresher(UnselectParametersPanel panel, ResultsTable parent) {
    super();
    this.panel= panel;
    this.table = parent;
  }

  @Override
  public void run() {
    FlaggedTableModel model= (FlaggedTableModel) table.getModel();
    int rowCount= model.getRowCount();

    Object[][] data= panel.zoneRows();

    int rowSize= data.length;
    // For example, 2 model rows and 4 data rows add two blank rows, after which rows 0 to 3 are
    // overwritten with labels and parameter names.
    if (rowSize > rowCount) {
      int rowInc= rowSize - rowCount;
      for (int index= 0; index < rowInc; index++) {
        Object rowData[][]= new Object[1][2];
        rowData[0][0]= "";
        rowData[0][1]= "";
        model.addRow(rowData);
      }
    }
    else if (rowSize < rowCount) {
      int rowDec= rowCount - rowSize;
      for (int index= 0; index < rowDec; index++) {
        model.removeRow(model.getRowCount()-1);
      }
    }

    for (int row= 0; row < rowSize; row++) {
      model.setValueAt(data[row][0], row, 0);
      model.setValueAt(data[row][1], row, 1);
    }
  }
}
