/*
 * Base listener whose onGageNameChanged, empty here, GageTemperature calls after its gage name
 * changes.
 */
package hms.model.met.temperature;

public class GageNameListener extends LapseRateListener {

	public GageNameListener() {
		super();
	}

	public void onGageNameChanged(String newName) {}
}
