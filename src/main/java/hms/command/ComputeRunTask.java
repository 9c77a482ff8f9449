package hms.command;

import hms.model.project.ComputeListener;
import hms.model.project.Project2;
import hms.model.project.RunProject;

/**
 * Follows one compute of a run for the command handler: waitForCompletion blocks the command
 * thread until the run no longer computes, then stops listening to the run.
 */
class ComputeRunTask extends ComputeListener {
    ComputeRunTask(RunProject run, MfpCommandHandler owner) {
        super(run);
    }

    @Override
    public synchronized void onComputeEventFlag(Project2 model, boolean status) {
        notifyAll();
    }

    @Override
    public synchronized void onRunningChanged(boolean flag) {
        notifyAll();
    }

    /** Returns once the run is not computing; a run that already finished returns at once. */
    synchronized void waitForCompletion() {
        try {
            while (getCompute() != null && getCompute().getRunning()) {
                wait(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            detach();
        }
    }
}
