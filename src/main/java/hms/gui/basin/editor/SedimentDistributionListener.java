/*
 * Routes change notices for the four basin sediment properties to SedimentPanel. Specific gravity
 * and the clay, silt and sand-gravel unit weights each refresh their own row; for the weights that
 * also resets the unit-dependent label and tooltip.
 */
package hms.gui.basin.editor;

import hms.ParameterValue;
import hms.model.basin.sediment.BasinParameters;
import hms.model.basin.sediment.SedimentPropertiesListener;

class SedimentDistributionListener extends SedimentPropertiesListener {
    final SedimentPanel sedimentPanel;

    SedimentDistributionListener(final SedimentPanel sedimentPanel, final BasinParameters basinParameters) {
        super(basinParameters);
        this.sedimentPanel = sedimentPanel;
    }

    @Override
    public void onSpecificGravityChanged(final ParameterValue parameter) {
        sedimentPanel.refreshSpecGravity();
    }

    @Override
    public void onUnitWeightClayChanged(final ParameterValue parameter) {
        sedimentPanel.refreshClayWeight();
    }

    @Override
    public void onUnitWeightSiltChanged(final ParameterValue parameter) {
        sedimentPanel.refreshSiltWeight();
    }

    @Override
    public void onUnitWeightSandGravelChanged(final ParameterValue parameter) {
        sedimentPanel.refreshSandWeight();
    }
}
