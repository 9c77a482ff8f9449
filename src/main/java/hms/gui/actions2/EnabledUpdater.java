/*
 * Sets the compute menu item's enabled state to the flag fixed at construction.
 */
package hms.gui.actions2;

class EnabledUpdater implements Runnable {

    final MainFrame frame;
    final boolean enabled;

    EnabledUpdater(MainFrame frame, boolean enabled) {
        this.frame = frame;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            frame.computeItem.setEnabled( true );
        } else {
            frame.computeItem.setEnabled( false );
        }
    }
}
