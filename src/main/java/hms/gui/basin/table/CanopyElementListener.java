/*
 * Mirrors changes made on the model side of a gridded canopy into its table row. Each callback
 * inherited from CanopyUpdater turns the new model value into the string form that the row's
 * setters accept. The row then updates its copied field and fires a property change to the table.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.canopy.CanopyUpdater;
import hms.model.basin.canopy.GriddedSimpleCanopy;
import hms.model.basin.canopy.PlantUptake;
import hms.model.basin.canopy.SimultaneousMode;

class CanopyElementListener extends CanopyUpdater {

	final GriddedCanopyRow row;
	
	/**
	 * The row creates this listener in its constructor and detaches it in its dispose.
	 */
	CanopyElementListener(GriddedCanopyRow row, GriddedSimpleCanopy element) {
		super(element);
		this.row = row;
	}

	@Override
	public void onStorageRange(ParameterValue value) {
		// The row re-parses this text with NumberUtils.parseNumber, so the value passes through
		// its string form on the way in.
		row.setInitialStoragePercent(value.toString());
	}

	@Override
	public void onCapacityType(GridType type) {
		row.setStorageCapacityInitType(type.getKey());
	}

	@Override
	public void onCapacityGrid(String value) {
		row.setStorageCapacityGridName(value);
	}

	@Override
	public void onCropCoefficientType(GridType type) {
		row.setCropCoefficientInitType(type.getKey());
	}

	@Override
	public void onCropCoefficientGrid(String value) {
		row.setCropCoefficientGridName(value);
	}

	@Override
	public void onPlantUptakeChanged(PlantUptake value) {
		row.setPlantUptakeMethod(value.getMethod().getDisplayName());
	}

	@Override
	public void onSimultaneousChanged(boolean value) {
		// The boolean is mapped to a SimultaneousMode display string so the row can parse it back
		// with SimultaneousMode.fromDisplayString.
		SimultaneousMode mode = SimultaneousMode.fromBoolean(value);
		row.setAllowEtWithPrecip(mode.getDisplayString());
	}
	
}
