/*
 * Disables the frame's save and save-as buttons unconditionally, without checking project state.
 */
package hms.gui.actions2;

class ControlPairDisabler implements Runnable {
    final MainFrame owner;

    ControlPairDisabler(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.saveButton.setEnabled(false);
        owner.saveAsButton.setEnabled(false);
    }
}
