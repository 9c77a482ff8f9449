/*
 * Declares the per-band inputs that an energy-budget snow computation reads: threshold
 * temperatures, albedo bounds and decay method, an annual air-temperature pattern, and pack, slope
 * and ground properties, mostly as ParameterValue objects.
 */
package hms.model.basin.snow;

import hms.ParameterValue;

import hms.model.data.AnnualPatternData;

public interface BandInterface {
	
	public ParameterValue getRainThresholdTemperature();
	public ParameterValue getSnowThresholdTemperature();
	
	public ParameterValue getNewSnowAlbedo();
	public ParameterValue getMinSnowAlbedo();
	
	public AlbedoDecayMethod getAlbedoDecayMethod();
	
	public AnnualPatternData getAirTemperature();

	public ParameterValue getAlbedoRefreshDepth();

	public ParameterValue getSnowHydraulicConductivity();

	public ParameterValue getCapillaryRetention();

	public ParameterValue getSlopeValue();

	public ParameterValue getEffectiveGroundDepth();

	public ParameterValue getSnowThermalConductivity();

}
