/*
 * Runnable that copies a TimeStepPatternData's values into the owner panel's two-column table on
 * the Swing event thread. Each cell is written to both the table model and its cache. Column 0
 * gets the time label from formatTime for each row, and column 1 gets the value text. It returns
 * at once if the panel is disposed.
 */
package hms.gui.basin;

import hec.heclib.util.HecDoubleArray;

import hms.gui.table.editor.CachedTableModel;
import hms.model.data.TimeStepPatternData;

class PatternRefresh implements Runnable {

    final PairedDataPanel 	owner;
    
    PatternRefresh(PairedDataPanel owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        HecDoubleArray 	data = new HecDoubleArray();
        // owner.data must be a TimeStepPatternData, or the cast throws. A result of 0 or less
        // means no values were read, and only the time column of the existing rows is relabelled.
        int 			valid = ((TimeStepPatternData) owner.data).readValues(data);
        CachedTableModel model = (CachedTableModel) owner.table.getModel();
        if (valid > 0)
            {
                // One row past the valid elements is written. For example, 3 valid elements give
                // rows 0 to 3, and row 3 gets a time label with an empty value.
                int rowCount = data.numberValidElements() + 1;
                for (int i = 0; i < rowCount; i++)
                    {
                        model.setValueAt(owner.formatTime(i), i, 0);
                        // The cache gets the same text as the table cell, so the two agree after
                        // each refresh.
                        model.setCachedValue(
                                             owner.formatTime(i), i, 0);
                        // Undefined elements, and the row past the last element, show as an empty cell.
                        if (i < data.numberElements() && data.element(i).isDefined())
                            {
                                model.setValueAt(data.element(i).toString(), i, 1);
                                model.setCachedValue(data.element(i).toString(), i, 1);
                            }
                        else
                            {
                                model.setValueAt("", i, 1);
                                model.setCachedValue("", i, 1);
                            }
                    }
            }
        else
            {
                // The row count is kept and the value column is left as it was; only the time
                // labels are rewritten.
                int rowCount = model.getRowCount();
                for (int i = 0; i < rowCount; i++)
                    {
                        model.setValueAt(owner.formatTime(i), i, 0);
                        model.setCachedValue(owner.formatTime(i), i, 0);
                    }
            }
    }
}
