package hms.model.basin.recession;

import hms.ParameterValue;

/**
 * RecessionModelListener class used for notifications by the Bounded Recession method.
 *
 */
public class BoundedRecessionListener extends RecessionModelListener {

	/**
	 * Create a new BoundedRecessionListener
	 * 
	 * @param owner the owner of this listener
	 */
	public BoundedRecessionListener(BoundedRecession owner) {
		// Subclasses override onMonthlyLimitChanged; the default ignores the event. A time of 0
		// means January.
		super(owner);
	}

	/**
	 * Called when a monthly limit value has changed
	 * 
	 * @param time the time index (0-11)
	 * @param maxBaseflow the new monthly limit
	 */
	public void onMonthlyLimitChanged(int time, ParameterValue maxBaseflow) {
	}

}
