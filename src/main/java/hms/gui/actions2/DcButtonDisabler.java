/*
 * Disables the frame's result button unconditionally.
 */
package hms.gui.actions2;

class DcButtonDisabler implements Runnable {
    final MainFrame owner;

    DcButtonDisabler(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.resultButton.setEnabled(false);
    }
}
