package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

/**
 * Closes the wizard when the project changes.
 */

class WizardController extends ProjectObserver {
    final private ForecastWizard owner;
    protected ForecastWizard wizard;

    public WizardController(final ForecastWizard ow, final ForecastWizard w,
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
