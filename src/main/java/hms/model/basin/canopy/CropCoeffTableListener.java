/*
 * Watches a crop grid table and, when its code, description or time changes, has the crop
 * coefficient method reset its canopy's basin.
 */
package hms.model.basin.canopy;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

public class CropCoeffTableListener extends GridModelListener {
	/**
	 * Cleared on detach, so set only while attached.
	 */
	private CropCoefficientMethod method;

	public CropCoeffTableListener(CropCoefficientMethod method, CropGrid tableObj) {
		super(tableObj);
		this.method = method;
	}

	@Override
	public void detach() {
		super.detach();
		this.method = null;
	}

	@Override
	public void onCodeChanged(String oldName) {
		this.method.updateBasin();
	}

	@Override
	public void onDescriptionChanged(String tableName) {
		this.method.updateBasin();
	}

	@Override
	public void onTimeChanged(String tableName, String cellName) {
		this.method.updateBasin();
	}
}
