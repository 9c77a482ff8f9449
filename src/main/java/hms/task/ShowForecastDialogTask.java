/*
 * Opens a forecast dialog in three ordered steps. First a ForecastDeleteTask is submitted to the
 * event bus and waited on; next the dialog is built on the Swing event thread; last a
 * ForecastComputeTask runs, and a negative result from it marks the dialog failed. Interruptions
 * or failures of either bus task are swallowed, and execute returns 0 whenever it completes.
 */
package hms.task;

import hms.Hms;
import hms.gui.ForecastDialog;
import hms.util.EventBus;

import java.awt.Point;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

public class ShowForecastDialogTask
        implements Callable {

    String forecastName;
    String groupName;
    private String newName;
    private boolean overwrite;

    public ShowForecastDialogTask(String forecastName, String groupName, String newName) {
        this.forecastName = forecastName;
        this.groupName = groupName;
        this.newName = newName;
        this.overwrite = false;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public Integer execute()
            throws Exception {
        int mfrX, mfrY;
        // Placement starts from the main frame's position, or from (250, 250) without a frame,
        // which puts the dialog at (300, 300).
        if (Hms.hmsFrame() != null) {
            Point mfrLoc = Hms.hmsFrame().getLocation();
            mfrX = mfrLoc.x;
            mfrY = mfrLoc.y;
        } else {
            mfrX = mfrY = 250;
        }
        Point mfrLoc = new Point(mfrX, mfrY);
        final Future<Integer> forecastOpenFt = EventBus.submit(
                new ForecastDeleteTask(forecastName, groupName));
        try {
            forecastOpenFt.get();
        } catch (InterruptedException | ExecutionException ex) {
        }
        final AtomicReference<ForecastDialog> dialogRef = new AtomicReference<>();
        // invokeAndWait blocks until the runnable has set the reference, so dialogRef is filled
        // before the compute starts; Swing throws an Error if this is called on the event thread
        // itself.
        SwingUtilities.invokeAndWait(new ShowForecastDialogRunnable(this, mfrLoc, dialogRef));
        // Compute forecast with overwrite option
        Future<Integer> ft = EventBus.submit(
                new ForecastComputeTask(forecastName, groupName, newName, overwrite));
        try {
            Integer result = ft.get();
            if (result.intValue() < 0) {
                dialogRef.get().computeFailed();
            }
        } catch (InterruptedException | ExecutionException ex) {
        }
        return Integer.valueOf(0);
    }

    @Override
    public Object call()
            throws Exception {
        return execute();
    }
}
