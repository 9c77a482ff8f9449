package hms.model.basin.snow;

/**
 * Listener for the initial-condition settings of a snow model. Registers with the model when
 * created. Each change event hands on to the other form under which listeners take it; the
 * handlers do nothing by default, so subclasses override only the ones they need.
 */
public class SnowListener extends EnergyBudgetHelper {

	public SnowListener(SnowModel2 model) {
		super(model);
	}

	public void useDefaultInitialValuesChanged(boolean useDefaults) {
		onUseDefaultsChanged(useDefaults);
		onDefaultChanged(useDefaults);
	}

	public void albedoGridNameChanged(String name) {
		onAlbedoGridChanged(name);
	}

	public void liquidWaterGridNameChanged(String name) {
		onLiquidGridChanged(name);
	}

	public void temperatureIndexGridNameChanged(String name) {
		onAtiGridChanged(name);
	}

	public void heatDeficitGridNameChanged(String name) {
		onHeatDeficitGridChanged(name);
	}

	public void sweGridNameChanged(String name) {
		onSweGridChanged(name);
	}

	public void modelIndexChanged(int index) {
	}

	public void terrainNameChanged(String name) {
	}

	public void onUseDefaultsChanged(boolean useDefaults) {
	}

	public void onDefaultChanged(boolean useDefault) {
	}

	public void onAlbedoGridChanged(String name) {
	}

	public void onLiquidGridChanged(String name) {
	}

	public void onAtiGridChanged(String name) {
	}

	public void onHeatDeficitGridChanged(String name) {
	}

	public void onSweGridChanged(String name) {
	}
}
