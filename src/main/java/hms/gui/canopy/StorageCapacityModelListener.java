/*
 * Forwards GriddedSimpleCanopy updates to StorageCapacityPanel. Each override ignores the value it
 * is given and asks the panel to re-read one property from the canopy. Changes to the two grid
 * types re-select the type combos. Grid name changes update the grid combos.
 */
package hms.gui.canopy;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.canopy.CanopyUpdater;
import hms.model.basin.canopy.GriddedSimpleCanopy;
import hms.model.basin.canopy.PlantUptake;

/**
      * Refreshes the panel when the canopy changes.
      */
    class StorageCapacityModelListener
        extends CanopyUpdater {

        final StorageCapacityPanel owner;

        StorageCapacityModelListener(StorageCapacityPanel owner, GriddedSimpleCanopy canopy) {
            super(canopy);
            this.owner = owner;
        }

        @Override
        public void onStorageRange(ParameterValue value) {
            // The storage range is shown in the panel's canopy field.
            owner.refreshCanopy();
        }

        @Override
        public void onCapacityType(GridType newType) {
            owner.refreshStorageType();
        }

        @Override
        public void onCapacityGrid(String newValue) {
            // The capacity grid name is shown in the max canopy grid combo.
            owner.refreshMaxCanopy();
        }

        @Override
        public void onCropCoefficientType(GridType newType) {
            owner.refreshCropType();
        }

        @Override
        public void onCropCoefficientGrid(String newValue) {
            owner.refreshCropCoefficient();
        }

        @Override
        public void onSimultaneousPrecipEtChanged(boolean simultaneous) {
            owner.refreshSimultaneous();
        }

        @Override
        public void onUptakeMethodChanged(PlantUptake plantUptake) {
            owner.refreshPlantUptake();
        }
    }
