/*
 * Runnable that syncs an AnnualEtPanel table with a list of SubbasinMet rows, doing nothing once
 * the panel is disposed. It first appends or removes rows so the counts match. It then writes each
 * row's evapotranspiration label, parameter values and pattern name into columns 0 to 2 of the
 * CachedTableModel. Each value is set as both the current and the cached value.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.table.editor.CachedTableModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.PercentPatternEt;

import java.util.List;

class RefreshTableTask implements Runnable
{
  final List rows;

  final AnnualEtPanel owner;

  RefreshTableTask(AnnualEtPanel annualEtPanel, List rows)
  {
    this.owner = annualEtPanel;
    this.rows = rows;
  }

  @Override
  public void run()
  {
    if (owner.disposed) {
      return;
    }
    int actualRows = owner.table.getRowCount();
    int expectedRows = rows.size();
    // Matches the row count to the list: 3 table rows and 5 items appends 2, and 5 rows with 3
    // items removes 2.
    if (actualRows < expectedRows) {
      owner.table.appendRows(expectedRows - actualRows);
    } else if (actualRows > expectedRows) {
      owner.table.removeRows(actualRows - expectedRows);
    }

    CachedTableModel tableModel = (CachedTableModel) owner.table
        .getModel();
    for (int i = 0; i < expectedRows; i++) {
      // Each item must be a SubbasinMet whose evapotranspiration is a PercentPatternEt, or the
      // casts throw ClassCastException.
      SubbasinMet met = (SubbasinMet) rows.get(i);
      PercentPatternEt evap = (PercentPatternEt) met
          .getEvapotranspiration();
      tableModel.setValueAt(evap.getLabel(), i, 0);
      tableModel.setCachedValue(evap.getLabel(), i, 0);
      // Undefined parameter values show as an empty cell.
      if (evap.getParameterValues().isDefined()) {
        tableModel.setValueAt(evap.getParameterValues()
            .toString(), i, 1);
        tableModel.setCachedValue(evap.getParameterValues()
            .toString(), i, 1);
      } else {
        tableModel.setValueAt("", i, 1);
        tableModel.setCachedValue("", i, 1);
      }
      // A null or empty pattern name shows the localized AnnualEt_PatternNoName text.
      if (evap.getPatternName() != null
          && evap.getPatternName().length() > 0) {
        tableModel.setValueAt(evap.getPatternName(), i, 2);
        tableModel.setCachedValue(evap.getPatternName(), i, 2);
      } else {
        tableModel.setValueAt(Messages
            .getText("AnnualEt_PatternNoName"), i,
            2);
        tableModel.setCachedValue(Messages
            .getText("AnnualEt_PatternNoName"), i,
            2);
      }
    }
  }
}
