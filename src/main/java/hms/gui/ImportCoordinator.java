package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes the HDF import wizard when the project changes.
 */

class ImportCoordinator extends ProjectObserver {
    final private HdfImportWizard owner;
    protected HdfImportWizard wizard;

    public ImportCoordinator(final HdfImportWizard ow, final HdfImportWizard w,
                             final ProjectManager m) {
        super(m);
        this.owner = ow;
        this.wizard = w;
    }

    @Override
    public void detach() {
        // Once wizard is null, a later onProjectClosing ends in the caught NullPointerException and
        // does nothing.
        super.detach();
        this.wizard = null;
    }

    @Override
    public void onProjectClosing(final Project p) {
        // Loading any project closes the wizard.
        try {
            wizard.closeWindow();
        } catch(NullPointerException npe) {}
    }

}
