/*
 * Passes compute events to the MFP handler's context. onComputeEvent stores the given project
 * model there, and onComputeEventFlag sets it to null whatever the flag is.
 */
package hms.command;

import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;

class ProjectListenerAdapter extends ComputeListener {
    private MfpCommandHandler controller;

    ProjectListenerAdapter(ComputeBase model1, MfpCommandHandler controller) {
        super(model1);
        this.controller = controller;
    }

    @Override
    public void onComputeEvent(Project2 model1) {
        controller.getContext().setProjectModel(model1);
    }

    @Override
    public void onComputeEventFlag(Project2 model1, boolean flag) {
        controller.getContext().setProjectModel((Project2) null);
    }
}
