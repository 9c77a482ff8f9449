/*
 * Shortwave stub built on a HargreavesMethod that ignores parameter and dataset events.
 */
package hms.model.met.radiation.shortwave;

import hms.ParameterValue;
import hms.geo.CoordinateValue;

public class NullShortwaveController extends ShortwaveStub {
	public NullShortwaveController(HargreavesMethod met) {
		super(met);
	}

	public void handleEvent(ParameterValue p) {

	}	

	public void handleDataset(CoordinateValue cv) {
		
	}
}
