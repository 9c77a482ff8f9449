package hms.model.basin.canopy;

import hms.model.data.table.CropGrid;
import hms.model.data.table.CropGridListener;

/**
 * Resets the method's basin on any change to the linked grid.
 */
public class CropCoeffTableListener extends CropGridListener {
	private CropCoefficientMethod method;

	public CropCoeffTableListener(CropCoefficientMethod method, CropGrid tableObj) {
		super(tableObj);
		this.method = method;
	}

	/**
	 * Events arriving after close would dereference a null method.
	 */
	@Override
	public void close() {
		super.close();
		this.method = null;
	}

	@Override
	public void onTableChange(String oldName) {
		this.method.updateBasin();
	}

	@Override
	public void onTableRemove(String tableName) {
		this.method.updateBasin();
	}

	@Override
	public void onTableCellChange(String tableName, String cellName) {
		this.method.updateBasin();
	}
}
