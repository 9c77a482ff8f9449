/*
 * Observer with a taper duration callback; linear taper notifies only this type.
 */
package hms.model.basin.b;

import hms.ParameterValue;

public class TaperObserver extends BlendObserver {

    public void onTaperDuration(ParameterValue value) {
	}
 
}
