/*
 * Disables the subbasin compute button unconditionally.
 */
package hms.gui.actions2;

class SingleButtonDisabler implements Runnable {
    final MainFrame owner;

    SingleButtonDisabler(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.subbasinComputeButton.setEnabled(false);
    }
}
