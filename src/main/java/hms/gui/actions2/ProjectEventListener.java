/*
 * Relays compute events to the main frame: when the last execution time or the compute's event
 * flag changes, it refreshes the compute state, and for TRIAL computes it also refreshes the trial
 * buttons. detach() clears the owner after the superclass detaches, and the caught
 * NullPointerException then turns later callbacks into no-ops.
 */
package hms.gui.actions2;

import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.ComputeType;
import hms.model.project.Project2;

import hec.heclib.util.HecTime;

class ProjectEventListener extends ComputeListener {

    private MainFrame owner;

    ProjectEventListener(ComputeBase computeBase, MainFrame mainFrame) {
        super(computeBase);
        owner = mainFrame;
    }

    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    @Override
    public void onLastExecutionChanged(HecTime heTime) {
        try {
            owner.updateComputeState();
            if (getCompute().getType().equals(ComputeType.TRIAL)) {
                owner.refreshTrialButtons();
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onComputeEventFlag(Project2 project, boolean hasEvent) {
        try {
            owner.updateComputeState();
            if (getCompute().getType().equals(ComputeType.TRIAL)) {
                owner.refreshTrialButtons();
            }
        } catch (NullPointerException ignored) {
        }
    }
}
