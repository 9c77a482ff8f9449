package hms.gui.basin;

import hms.Messages;
import hms.gui.table.editor.CachedTableModel;
import hms.model.data.DataUtil;

/**
 * One-shot EDT runnable that walks the table model of an {@link AnnualEtPanel}
 * and resets any table cell that still references the given pattern to the
 * localized no-name text.
 */
class PatternNameReset implements Runnable {

    final String pattern;
    final AnnualEtPanel owner;

    PatternNameReset(AnnualEtPanel owner, String pattern) {
        this.owner = owner;
        this.pattern = pattern;
    }

    @Override
    public void run() {
        // The runnable is queued on the EDT and may run after the panel is disposed; it does
        // nothing then.
        if (owner.disposed) return;

        // Ends any open edit first, so the editor cannot hold a stale pattern name over the reset
        // cells.
        owner.table.stopEditing(true);
        CachedTableModel ctm = (CachedTableModel) owner.table.getModel();

        // need to walk the table cells and replace any value that matches
        // the pattern with the no-name text. The column of interest is column 2
        // (the pattern name column).
        final int rows = ctm.getRowCount();
        for (int i = 0; i < rows; i++) {
            String element = (String) ctm.getValueAt(i, 2);
            // Matching uses the shared collator, not String.equals.
            if (DataUtil.getCollator().compare(element, pattern) == 0) {
                ctm.setValueAt(Messages.getText("AnnualEt_PatternNoName"), i, 2);
            }
        }
    }
}
