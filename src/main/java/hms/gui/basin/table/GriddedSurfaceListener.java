/*
 * Tells a GriddedSurfaceTableModel to refresh its parameter cells when a gridded canopy's storage
 * capacity or crop coefficient type or grid changes. Each callback passes the canopy and the
 * affected parameter to updateCellValues, and ignores the new value itself.
 */
package hms.gui.basin.table;

import hms.model.basin.GridType;
import hms.model.basin.canopy.CanopyParameter2;
import hms.model.basin.canopy.CanopyUpdater;
import hms.model.basin.canopy.GriddedSimpleCanopy;

class GriddedSurfaceListener extends CanopyUpdater {
	
	final GriddedSimpleCanopy element;
	final GriddedSurfaceTableModel table;

	/**
	 * listened is the canopy given to CanopyUpdater, and canopy is the one reported to the table.
	 * GriddedSurfaceTableModel passes the same object for both.
	 */
	GriddedSurfaceListener(GriddedSurfaceTableModel model, GriddedSimpleCanopy listened, GriddedSimpleCanopy canopy) {
		super(listened);
		this.table = model;
		this.element = canopy;
	}
	
	@Override
	public void onCapacityType(GridType value) {
		table.updateCellValues(element, CanopyParameter2.STORAGE_CAPACITY);
	}

	@Override
	public void onCapacityGrid(String value) {
		table.updateCellValues(element, CanopyParameter2.STORAGE_CAPACITY);
	}

	@Override
	public void onCropCoefficientType(GridType value) {
		table.updateCellValues(element, CanopyParameter2.CROP_COEFFICIENT);
	}

	@Override
	public void onCropCoefficientGrid(String value) {
		table.updateCellValues(element, CanopyParameter2.CROP_COEFFICIENT);
	}

}
