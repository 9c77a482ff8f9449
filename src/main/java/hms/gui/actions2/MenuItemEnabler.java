/*
 * Sets the enabled state of the frame's compute button, fetched through getComputeButton, to the
 * flag given at construction.
 */
package hms.gui.actions2;

class MenuItemEnabler implements Runnable {

    final MainFrame frame;
    final boolean enabled;

    MenuItemEnabler(MainFrame frame, boolean enabled) {
        this.frame = frame;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            frame.getComputeButton().setEnabled( true );
        } else {
            frame.getComputeButton().setEnabled( false );
        }
    }
}
