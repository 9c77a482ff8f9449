package hms.model.basin.snow;

import java.util.Objects;

/**
 * Keeps the hybrid snow method's initial-state grid names in step when grids are removed or
 * renamed; a removal clears the matching name to "".
 */
class SnowStateStore extends hms.model.data.grid.DataListener {
	final SnowModel2 owner;

	SnowStateStore(SnowModel2 model, hms.model.ModelBase grids) {
		super(grids);
		owner = model;
	}

	@Override
	public void onGridRemoved(hms.model.data.grid.CropGrid cg) {
		rename(cg, cg.getName(), "");
	}

	@Override
	public void onGridRenamed(String oldName, hms.model.data.grid.CropGrid cg) {
		rename(cg, oldName, cg.getName());
	}

	/** Only the name of the grid's own type is checked; other types are ignored. */
	private void rename(hms.model.data.grid.CropGrid cg, String old, String name) {
		switch (cg.getType()) {
		case ALBEDO:
			if (Objects.equals(owner.initialAlbedoGridName, old)) {
				owner.setAlbedoGridName(name);
			}
			break;
		case LIQUID_WATER_CONTENT:
			if (Objects.equals(owner.initialLiquidWaterGridName, old)) {
				owner.setLiquidWaterGridName(name);
			}
			break;
		case SNOW_WATER_EQUIVALENT:
			if (Objects.equals(owner.initialSweGridName, old)) {
				owner.setSnowWaterEquivalentGridName(name);
			}
			break;
		case TEMPERATURE:
			if (Objects.equals(owner.initialTempIndexGridName, old)) {
				owner.setAntecedentTemperatureIndexGridName(name);
			}
			break;
		case COLD_CONTENT:
			if (Objects.equals(owner.initialHeatDeficitGridName, old)) {
				owner.setHeatDeficitGridName(name);
			}
			break;
		default:
			break;
		}
	}
}
