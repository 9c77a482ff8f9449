package hms.gui;

import hms.Messages;
import hms.model.data.ProjectDataRegistry;

class OptimizeDoneUpdater implements Runnable {

    final OptimizeProgressDialog dialog;

    OptimizeDoneUpdater(OptimizeProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Update cancel button
        dialog.cancelButton.setActionCommand("close");
        dialog.cancelButton.setText(Messages.getString("OP_Close_L"));
        dialog.cancelButton.setEnabled(true);

        // Title
        if (dialog.cancelled) {
            dialog.setTitle(Messages.getString("OP_OptimizingStop_L")
                    + " \"" + dialog.runTitle + "\"");
        } else if (!dialog.failed) {
            dialog.setTitle(Messages.getString("OP_OptimizingDone_L")
                    + " \"" + dialog.runTitle + "\"");
            dialog.overallProgressBar.setValue(100);
            dialog.stepProgressBar.setValue(100);
        }

        if (dialog.playSound) {
            dialog.getToolkit().beep();
        }

        // Cleared before closing so the close adapter treats the run as finished.
        dialog.running = false;
        // Close automatically after a successful run when enabled, after the delay if one is set
        if ((!dialog.cancelled)&&(!dialog.failed)&&(ProjectDataRegistry.getSettings().isAutoCloseEnabled())&&(dialog.closeDelayMillis > 0)) {
            // Resources are released now; the dialog itself is closed later by the delayed close,
            // which waits on its own thread.
            dialog.releaseResources();
            new Thread(new DelayedDialogClose(this)).start();
        } else if ((!dialog.cancelled)&&(!dialog.failed)&&(ProjectDataRegistry.getSettings().isAutoCloseEnabled())) {
            dialog.closeDialog();
        } else {
            dialog.releaseResources();
        }
    }
}
