package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;

/**
 * Rebuilds the met gage table on the event thread after its set of columns may have changed
 * (indexing or depth override switched): a new model from the current rows and column names, then
 * the renderers, widths and editors for it. A disposed panel is left alone.
 */
class ReloadRunnable implements Runnable {
    final MetGagesPanel owner;

    ReloadRunnable(MetGagesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.table.stopEditing(true);
        owner.table.setModel(new CachedTableModel(owner.buildRows(), owner.buildColumnNames()));
        owner.setupRenderers(owner.table);
        owner.setupColumnWidths(owner.table);
        owner.setupEditors(owner.table);
        owner.scrollPane.revalidate();
        owner.scrollPane.repaint();
    }
}
