package hms.model.basin.snow;

import hms.ParameterValue;

/**
 * Callback base for changes to temperature index snow parameters. It registers itself with the
 * parameters on construction; close unregisters it, and a second call does nothing. All handlers
 * are empty defaults for subclasses to override.
 */
public class ParameterListener
{
	private TemperatureIndexParameters subject;

	public ParameterListener(TemperatureIndexParameters subject) {
		this.subject = subject;
		this.subject.addListener(this);
	}

	public void close() {
		if (this.subject != null) {
			this.subject.removeListener(this);
		}
		this.subject = null;
	}

	public void baseTemperatureChanged(ParameterValue value) {
	}

	public void ccAtiDecayFactorChanged(ParameterValue value) {
	}

	public void ccAtiSnowLimitChanged(ParameterValue value) {
	}

	public void dryMeltPrecipLimitChanged(ParameterValue value) {
	}

	public void dryMeltRateChanged(ParameterValue value) {
	}

	public void groundMeltRateChanged(ParameterValue value) {
	}

	public void interceptionCapacityChanged(ParameterValue value) {
	}

	public void liquidWaterCapacityChanged(ParameterValue value) {
	}

	public void mrAtiDecayFactorChanged(ParameterValue value) {
	}

	public void pxTemperatureChanged(ParameterValue value) {
	}

	public void wetMeltRateChanged(ParameterValue value) {
	}

	public void treeLineElevChanged(ParameterValue value) {
	}

	public void dryMeltRateMethodChanged(SnowMethodType method) {
	}

	public void groundMeltMethodChanged(int methodCode) {
	}

	public void wetMeltMethodChanged(WetMeltMethod method) {
	}

	public void elevationEvaporationChanged(String tableName) {
	}

	public void groundMeltPatternChanged(String patternName) {
	}

	public void dryMeltRatePatternChanged(String patternName) {
	}

	public void wetMeltPatternChanged(String patternName) {
	}

	public void mrAtiColdRateChanged(String tableName) {
	}

	public void mrAtiMeltRateChanged(String tableName) {
	}

	public void precipEvaporationChanged(String tableName) {
	}

	public void temperatureEvaporationChanged(String tableName) {
	}

	/** Stops listening, as the editors name it. */
	public void detach() {
		close();
	}
}
