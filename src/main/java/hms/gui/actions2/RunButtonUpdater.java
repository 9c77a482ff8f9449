/*
 * Enables the run button only when the project's run manager has at least one run; a null run
 * manager or run list raises a NullPointerException that is caught, leaving the button disabled.
 */
package hms.gui.actions2;

class RunButtonUpdater implements Runnable {
    final MainFrame owner;

    RunButtonUpdater(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.runButton.setEnabled(false);
        if (owner.getProject() != null) {
            try {
                if (owner.getProject().getRunManager().getRuns().size() > 0) {
                    owner.runButton.setEnabled(true);
                }
            } catch (NullPointerException ignored) {
            }
        }
    }
}
