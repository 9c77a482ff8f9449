package hms.model.met.radiation.shortwave;

import hms.ParameterValue;

/**
 * Method of a gridded shortwave radiation component that is notified
 * when the component's grid or parameters change.
 */
public class GriddedParamListener extends ShortwaveStub {
	public GriddedParamListener(GriddedBristowCampbell model) {
		super(model);
	}
	
	public void onTemperatureGridChanged(String gridName) {}
	
	public void onDataReset() {}
	
	public void onTempExponentChanged(ParameterValue data) {}
	
	public void onTransmittanceChanged(ParameterValue data) {}
}
