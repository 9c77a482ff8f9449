/*
 * Resynchronizes the parameter table with the panel's current override rows. It grows or shrinks
 * the model to the new row count and then overwrites every cell.
 */
package hms.gui.forecast;

import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;

class ParameterTableRefresher implements Runnable {
  final ResultsTable table;
  final UnselectParametersPanel panel;

  ParameterTableRefresher(UnselectParametersPanel panel, ResultsTable parent) {
    super();
    this.panel= panel;
    this.table = parent;
  }

  @Override
  public void run() {
    FlaggedTableModel model= (FlaggedTableModel) table.getModel();
    int rowCount= model.getRowCount();

    Object[][] data= panel.parameterRows();

    int rowSize= data.length;
    // Rows are added blank and removed from the end. For example, 5 model rows and 3 data rows
    // remove rows 4 and 3, then rows 0 to 2 get the new values.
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
        model.removeRow(model.getRowCount() - 1);
      }
    }

    for (int row= 0; row < rowSize; row++) {
      model.setValueAt(data[row][0], row, 0);
      model.setValueAt(data[row][1], row, 1);
    }
  }

}
