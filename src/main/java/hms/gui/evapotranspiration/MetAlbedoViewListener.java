/*
 * Passes a MetAlbedoRecord's name and reference albedo changes to its MetAlbedoView through the
 * view's setters, so table listeners hear them as property changes. The albedo arrives as a
 * ParameterValue and is stored as its text.
 */
package hms.gui.evapotranspiration;

import hms.ParameterValue;
import hms.model.met.evap.MetAlbedoListener;
import hms.model.met.evap.MetAlbedoRecord;

class MetAlbedoViewListener extends MetAlbedoListener {

	final MetAlbedoView view;

	MetAlbedoViewListener(MetAlbedoView view, MetAlbedoRecord record) {
		super(record);
		this.view = view;
	}

	@Override
	public void onNameChanged(String name) {
		view.setName(name);
	}

	@Override
	public void onReferenceAlbedoChanged(ParameterValue parameterValue) {
		view.setReferenceAlbedo(parameterValue.toString());
	}
}
