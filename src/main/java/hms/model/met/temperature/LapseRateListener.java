package hms.model.met.temperature;

import hms.model.met.MetListener;

/**
 * A {@link LapseRateListener} is a type of {@link MetListener} notified when the lapse rate
 * method changes.
 */
public class LapseRateListener extends MetListener
{
	/**
	 * Does nothing here; subclasses override it to react to a mode change.
	 */
	public void onLapseRateChanged(LapseRateMode newMode){}

}
