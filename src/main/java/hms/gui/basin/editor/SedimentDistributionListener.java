package hms.gui.basin.editor;

import hms.ParameterValue;
import hms.model.basin.sediment.BasinParameters;
import hms.model.basin.sediment.ParameterListener;

/**
 * Each callback re-reads its value from the model and ignores the passed parameter.
 */
class SedimentDistributionListener extends ParameterListener {
    final SedimentPanel sedimentPanel;

    SedimentDistributionListener(final SedimentPanel sedimentPanel, final BasinParameters basinParameters) {
        super(basinParameters);
        this.sedimentPanel = sedimentPanel;
    }

    @Override
    public void onSpecGravityChanged(final ParameterValue parameter) {
        sedimentPanel.refreshSpecGravity();
    }

    @Override
    public void onClayWeightChanged(final ParameterValue parameter) {
        sedimentPanel.refreshClayWeight();
    }

    @Override
    public void onSiltWeightChanged(final ParameterValue parameter) {
        sedimentPanel.refreshSiltWeight();
    }

    @Override
    public void onSandWeightChanged(final ParameterValue parameter) {
        sedimentPanel.refreshSandWeight();
    }
}
