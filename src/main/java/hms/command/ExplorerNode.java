package hms.command;

import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;

/**
 * Follows a compute the command handler started: while it runs, the handler reports its progress
 * and messages to the caller (see BaseCommand.setProjectModel); detach stops following it.
 */
class ExplorerNode extends ComputeListener {
    private final HmsCommandHandler owner;

    ExplorerNode(ComputeBase compute, HmsCommandHandler owner) {
        super(compute);
        this.owner = owner;
    }

    @Override
    public void onComputeEvent(Project2 model) {
        owner.setProjectModel(model);
    }

    @Override
    public void onComputeEventFlag(Project2 model, boolean status) {
        owner.setProjectModel((Project2) null);
    }
}
