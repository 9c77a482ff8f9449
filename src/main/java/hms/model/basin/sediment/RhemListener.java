/*
 * RhemSedimentMethod calls these four empty hooks only after one of its setters actually changes a
 * value, so an override reacts to real changes only.
 */
package hms.model.basin.sediment;

import hms.ParameterValue;

public class RhemListener extends ComponentListener2 {

	public RhemListener(final AbstractErosion item) {
		super(item);
	}

	public void splashChanged(ParameterValue newValue) {
	}
	public void adaptationChanged(ParameterValue newValue) {
	}
	public void loadScaleChanged(ParameterValue newValue) {
	}
	public void manningsChanged(ParameterValue newValue) {
	}
}
