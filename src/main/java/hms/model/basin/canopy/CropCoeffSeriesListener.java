/*
 * Watches a gage data entry and, on a name change, file path change or reset, has a crop
 * coefficient method reset its canopy's basin.
 */
package hms.model.basin.canopy;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

public class CropCoeffSeriesListener extends DataEntryListener {
	final CropCoefficientMethod owner;
	private CropCoefficientMethod method;

	/**
	 * Events go to otherOwner, the method kept in the field that detach clears.
	 */
	public CropCoeffSeriesListener(CropCoefficientMethod owner,
			CropCoefficientMethod otherOwner, DataEntry dataObj) {
		super(dataObj);
		this.owner = owner;
		this.method = otherOwner;
	}

	@Override
	public void detach() {
		super.detach();
		this.method = null;
	}

	@Override
	public void onNameChanged2(String newName) {
		this.method.updateBasin();
	}

	@Override
	public void onFilePathChanged(String newPath) {
		this.method.updateBasin();
	}

	@Override
	public void onReset() {
		this.method.updateBasin();
	}
}
