/*
 * Builds and shows the dialog for the run named in its ShowRunDialogTask parent and stores the
 * dialog in the shared reference. The parent runs it through invokeAndWait on the Swing event
 * thread, so the reference is set before that call returns.
 */
package hms.task;

import hms.Hms;
import hms.gui.RunDialog;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.RunProject;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

class ShowRunDialogRunnable implements Runnable {

    final Point location;
    final AtomicReference reference;

    final ShowRunDialogTask parent;

    ShowRunDialogRunnable(ShowRunDialogTask parent, Point location, AtomicReference reference) {
        this.parent = parent;
        this.location = location;
        this.reference = reference;
    }

    @Override
    public void run() {
        RunProject run = ProjectDataRegistry.getProject().getRunManager()
                .getRun(parent.runName);
        RunDialog runDialog;
        // Without a main frame the dialog is built from the run alone; either way it sits 50
        // pixels right of and below the given location.
        if (Hms.hmsFrame() != null) {
            runDialog = new RunDialog(Hms.hmsFrame(), run,
                    Hms.hmsFrame());
        } else {
            runDialog = new RunDialog(run);
        }
        // Offset the dialog from the main window location.
        runDialog.setLocation(location.x + 50, location.y + 50);
        runDialog.display();
        reference.set(runDialog);
    }
}
