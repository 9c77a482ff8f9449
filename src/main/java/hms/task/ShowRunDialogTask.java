/*
 * Loads a run, shows its dialog on the Swing event thread, and then copies the run into the group
 * through a RunCopyTask. The load and copy tasks are submitted to the event bus and waited on in
 * turn. A failed load is ignored. A negative copy result, or a copy that is interrupted or fails,
 * shows a failure in the dialog.
 */
package hms.task;

import hms.Hms;
import hms.gui.RunDialog;
import hms.util.EventBus;

import java.awt.Point;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

public class ShowRunDialogTask
        implements Callable {

    String runName;
    private String groupName;
    private boolean overwrite;

    public ShowRunDialogTask(String runName, String groupName) {
        this.runName = runName;
        this.groupName = groupName;
        this.overwrite = false;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public Integer execute()
            throws Exception {
        int mfrX, mfrY;
        if (Hms.hmsFrame() != null) {
            Point mfrLoc = Hms.hmsFrame().getLocation();
            mfrX = mfrLoc.x;
            mfrY = mfrLoc.y;
        } else {
            mfrX = mfrY = 250;
        }
        // Without a main frame the origin is (250, 250), putting the dialog at (300, 300).
        Point mfrLoc = new Point(mfrX, mfrY);
        // Load the run before the dialog is created
        final Future<Integer> runOpenFt = EventBus.submit(
                new RunLoadTask(runName));
        try {
            runOpenFt.get();
        } catch (InterruptedException | ExecutionException ex) {
        }
        // Create dialog and display
        final AtomicReference<RunDialog> dialogRef = new AtomicReference<>();
        // This must be called off the event thread; invokeAndWait returns only after the runnable
        // has stored the dialog, so dialogRef.get() below is non-null.
        SwingUtilities.invokeAndWait(new ShowRunDialogRunnable(this, mfrLoc, dialogRef));
        Future<Integer> ft = EventBus.submit(
                new RunCopyTask(runName, groupName, overwrite));
        try {
            Integer result = ft.get();
            if (result.intValue() < 0) {
                dialogRef.get().showFailure();
            }
        } catch (InterruptedException | ExecutionException ex) {
            dialogRef.get().showFailure();
            // After the dialog shows the failure, the exception is rethrown to the caller.
            throw ex;
        }
        // Returns 0 once the copy completes; a negative copy result shows only in the dialog.
        return Integer.valueOf(0);
    }

    @Override
    public Object call()
            throws Exception {
        return execute();
    }
}
