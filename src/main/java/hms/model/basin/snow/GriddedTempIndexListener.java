/*
 * Keeps the five grid-name fields of a GriddedTemperatureIndexSnow in step with grid data events.
 * When a grid is removed, the owner's name for that grid type is cleared to the empty string if it
 * matched. When a grid is renamed, a matching old name is replaced by the grid's new one.
 */
package hms.model.basin.snow;

import java.util.Objects;

class GriddedTempIndexListener extends hms.model.data.grid.DataListener {
	final GriddedTemperatureIndexSnow owner;
  /**
   * The model base goes to DataListener; the owner receives the name updates.
   */
  GriddedTempIndexListener(GriddedTemperatureIndexSnow summary, hms.model.ModelBase mb) {
    super(mb);
    owner =  summary;
  }

  @Override
  public void onGridRemoved(hms.model.data.grid.CropGrid cg) {
	  String name = cg.getName();
		// Only the field for the grid's own type is compared, so a grid of another type with the
		// same name leaves it alone; types outside these five fall through untouched.
		switch (cg.getType()) {
		case SNOW_WATER_EQUIVALENT:
			// Objects.equals lets a null field be compared without throwing.
			if (Objects.equals(owner.sweGridName,name)) {
				owner.setSweGridName("");
			}
			break;
		case COLD_CONTENT:
			if (Objects.equals(owner.ccGridName,name)) {
				owner.setCcGridName("");
			}
			break;
		case LIQUID_WATER_CONTENT:
			if (Objects.equals(owner.liquidGridName,name)) {
				owner.setLiquidGridName("");
			}
			break;
		case COLD_CONTENT_ATI:
			if (Objects.equals(owner.ccAtiGridName,name)) {
				owner.setCcAtiGridName("");
			}
			break;
		case MELT_RATE_ATI:
			if (Objects.equals(owner.meltAtiGridName,name)) {
				owner.setMeltAtiGridName("");
			}
			break;
		}
  }

  @Override
  public void onGridRenamed(String oldName, hms.model.data.grid.CropGrid cg) {
	  String name = cg.getName();
		switch (cg.getType()) {
		case SNOW_WATER_EQUIVALENT:
			// The old name is compared because cg already carries its new name.
			if (Objects.equals(owner.sweGridName,oldName)) {
				owner.setSweGridName(name);
			}
			break;
		case COLD_CONTENT:
			if (Objects.equals(owner.ccGridName,oldName)) {
				owner.setCcGridName(name);
			}
			break;
		case LIQUID_WATER_CONTENT:
			if (Objects.equals(owner.liquidGridName,oldName)) {
				owner.setLiquidGridName(name);
			}
			break;
		case COLD_CONTENT_ATI:
			if (Objects.equals(owner.ccAtiGridName,oldName)) {
				owner.setCcAtiGridName(name);
			}
			break;
		case MELT_RATE_ATI:
			if (Objects.equals(owner.meltAtiGridName,oldName)) {
				owner.setMeltAtiGridName(name);
			}
			break;
		}
  }  
}
