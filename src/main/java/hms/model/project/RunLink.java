package hms.model.project;

import hms.model.ComputeLink;

/**
 * Every run callback here does nothing, so subclasses override only the events they handle.
 */
public class RunLink extends ComputeLink {
    public RunLink(RunManager owner) {
        super(owner);
    }

    @Override
    public void detach() {
        super.detach();
    }

    public void onRunSelected(RunProject run, boolean isSelected) {
    }

    public void onRunReleased(RunProject run, boolean isSelected) {
    }

    public void onRunDeleted(RunProject run) {
    }

    public void onRunRenamed(RunProject run, String name) {
    }

    public void onRunUpdated(RunProject run, String name) {
    }

    public void onRunOpened(RunProject run) {
    }

    public void onMessage(String message) {
    }

    public void onRunClosed(RunProject run) {
    }
}
