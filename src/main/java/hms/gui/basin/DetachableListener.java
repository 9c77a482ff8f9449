package hms.gui.basin;

import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;

/** Notification listener that can detach from its registrar and forwards calls to its panel */
class DetachableListener extends ComputeListener {
    public DetachableListener(final ComputeStatesPanel owner, final ComputeStatesPanel panel, final ComputeBase base) {
        super(base);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        // Clearing panel makes later callbacks throw NullPointerException, which onNamePairChanged
        // swallows as the sign of release.
        panel = null;
    }

    @Override
    public void onNamePairChanged(String title, String label) {
        try {
            panel.setLabelText(label);
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    final ComputeStatesPanel owner;
    private ComputeStatesPanel panel;
}
