/*
 * Disables the unspecified button unconditionally.
 */
package hms.gui.actions2;

class UnspecifiedButtonDisabler implements Runnable {
    final MainFrame owner;

    UnspecifiedButtonDisabler(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.unspecifiedButton.setEnabled(false);
    }
}
