/*
 * Disables the project menu item and project button unconditionally; ProjectControlsRefresher can
 * turn them back on.
 */
package hms.gui.actions2;

class SaveControlsDisabler implements Runnable {
    final MainFrame owner; //Attach the target object

    SaveControlsDisabler(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.projectMenuItem.setEnabled(false);
        owner.projectButton.setEnabled(false);
    }
}
