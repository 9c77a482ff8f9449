/*
 * Queued on the Swing event thread to rebuild the owner table's column headers from
 * buildColumnHeaders, skipped once the panel is disposed.
 */
package hms.gui.basin;

class RefreshCallback implements Runnable {
    final PairedDataPanel owner;
    
    RefreshCallback(PairedDataPanel owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        owner.table.setColumnHeaders(owner.buildColumnHeaders());
    }
}
