/*
 * Base listener that registers itself with its diverter when constructed. detach unregisters it
 * once and ignores later calls. The three callbacks do nothing here, so a subclass overrides only
 * those it needs.
 */
package hms.model.basin.diverter;

import hms.ParameterValue;

/**
 * All immediate flow diverter listener
 *
 */
public class DiverterListener3 {

    protected DiversionFlowEvent diverter;

    public DiverterListener3(DiversionFlowEvent d) {
        diverter = d;
        diverter.addListener(this);
    }

    public void detach() {
        if (diverter != null) {
            diverter.removeListener(this);
            diverter = null;
        }
    }

    public void onChanged() {
    }

    public void onVolumeChanged(ParameterValue newValue) {
    }

    public void onFlowChanged(ParameterValue p) {
    }
}
