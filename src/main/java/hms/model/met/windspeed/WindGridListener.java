package hms.model.met.windspeed;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.MetMethod;

/**
 * Class to translate events for GridWindSource to methods that care
 */
public class WindGridListener extends MetMethod {
	
	/**
	 * GridWindSource finds instances of this class among its methods and forwards grid name and
	 * time shift changes.
	 */
	public WindGridListener(GridWindSource source) {
		super(source);
	}

	/**
	 * Does nothing by default; subclasses override the events they need.
	 */
	public void setGridName(String name) {
		// do nothing
	}

	/**
	 * Notify wind source gage about changes in the grid time shifting method 
	 * 
	 * @param newShift scheme of implementation
	 */
	public void setInterpolation(TimeShiftMethod newShift) {
		// do nothing
	}
}
