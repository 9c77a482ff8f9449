/*
 * Receives change callbacks from a HybridSnowParameters instance. The constructor registers the
 * listener, and each setter there that changes a value calls the matching on...Changed method.
 * detach unregisters it. Every callback here has an empty body, so a subclass overrides only the
 * ones it needs.
 */
package hms.model.basin.snow;

public class HybridSnowListener {
	
	private HybridSnowParameters model;
	
	public HybridSnowListener(HybridSnowParameters model) {
		this.model = model;
		this.model.addListener(this);
	}
	
	public void detach() {
        try {
            // On a second detach, model is already null; the resulting NullPointerException is
            // caught and ignored, so the call does nothing.
            model.removeListener(this);
            model = null;
        } catch(NullPointerException ex) {
        }
    }
	
	public void onLiquidWaterCapacityChanged(hms.ParameterValue liquidWaterCapacity) {}

    public void onMeltFactorChanged(hms.ParameterValue meltFactor) {}
    
    public void onMaxNegativeMeltFactorChanged(hms.ParameterValue maxNegativeMeltFactor) {}
    
    public void onWindFunctionChanged(hms.ParameterValue windFunction) {}

    public void onAtiDecayFactorChanged(hms.ParameterValue atiDecayFactor) {}

    public void onRainThresholdTempChanged(hms.ParameterValue rainThresholdTemp) {}

    public void onSnowThresholdTempChanged(hms.ParameterValue snowThresholdTemp) {}

    public void onBaseTemperatureChanged(hms.ParameterValue baseTemperature) {}

}
