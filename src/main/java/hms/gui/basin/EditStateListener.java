/*
 * Forwards state changes from a FrequencyHypotheticalMethod to a SubbasinFrequencyPanel, which
 * recomputes its editable cells; after detach the panel reference is null and any late event's
 * NullPointerException is caught and logged.
 */
package hms.gui.basin;

import hms.model.met.gridded.DependentMethod;
import hms.model.met.gridded.FrequencyHypotheticalMethod;

import java.util.logging.Level;

class EditStateListener extends DependentMethod {
    private SubbasinFrequencyPanel panel;

    public EditStateListener(SubbasinFrequencyPanel panel, FrequencyHypotheticalMethod method) {
        super(method);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onStateChanged(boolean newValue) {
        try {
            panel.updateEditableCells();
        } catch (NullPointerException ex) {
            SubbasinFrequencyPanel.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
