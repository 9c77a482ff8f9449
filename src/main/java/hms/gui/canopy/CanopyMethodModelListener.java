/*
 * Forwards SimpleCanopy change callbacks to CanopyMethodPanel. Each override ignores the new value
 * it receives and asks the panel to re-read one field from the canopy. The panel creates one of
 * these per editor and detaches it in its own detach.
 */
package hms.gui.canopy;

import hms.ParameterValue;
import hms.model.basin.canopy.CanopyInitialMethod;
import hms.model.basin.canopy.CanopyObserver;
import hms.model.basin.canopy.PlantUptake;
import hms.model.basin.canopy.SimpleCanopy;

/**
     * Refreshes the panel when the canopy changes.
     */
    class CanopyMethodModelListener
        extends CanopyObserver
    {

        final CanopyMethodPanel owner;

        CanopyMethodModelListener(CanopyMethodPanel owner,
                SimpleCanopy model) {
            super(model);
            this.owner = owner;
        }

        @Override
        public void setInitialMethod(CanopyInitialMethod newValue) {
            owner.refreshInitMethod();
        }

        @Override
        public void setInitialStoragePercent(ParameterValue newValue) {
            // Initial storage percent is shown in the panel's canopy field, so that field is the
            // one refreshed.
            owner.refreshCanopy();
        }

        @Override
        public void setInitialStorageDepth(ParameterValue newValue) {
            owner.refreshDepth();
        }

        @Override
        public void setCropCoefficient(ParameterValue newValue) {
            owner.refreshCropCoefficient();
        }

        @Override
        public void setStorageCapacity(ParameterValue newValue) {
            // Storage capacity is shown in the max canopy row.
            owner.refreshMaxCanopy();
        }

        @Override
        public void onSimultaneousPrecipEtChanged(boolean newValue) {
            owner.refreshSimultaneous();
        }

        @Override
        public void onUptakeMethodChanged(PlantUptake uptake) {
            owner.refreshPlantUptake();
        }
    }
