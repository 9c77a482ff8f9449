/*
 * Runs on the event thread: marks the optimization dialog as failed, retitles it with the run
 * name, and turns the cancel button into an enabled Close button.
 */
package hms.gui;

import hms.Messages;

class OptimizeFailedUpdater implements Runnable {

    final OptimizeProgressDialog dialog;

    OptimizeFailedUpdater(OptimizeProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.failed = true;

        dialog.setTitle(Messages.getString("OP_OptimizingFail_L")
                + " \"" + dialog.runTitle + "\"");

        dialog.cancelButton.setActionCommand("close");
        dialog.cancelButton.setText(Messages.getString("OP_Close_L"));
        dialog.cancelButton.setEnabled(true);
    }
}
