/*
 * Computes a per-second heat flux from the shared snow state and fields inherited from
 * HybridSnowMeltBase, choosing among three conduction formulas by snow water and snow depth.
 */
package hms.model.basin.snow;

import hms.model.met.Atmosphere;

class HybridSnowMeltRate extends HybridSnowMeltBase {
	
	HybridSnowMeltRate(SnowThermalModelBuilder in) {
		super(in);
	}
	
	@Override
	public double computeHeatFlux() {
		
		double ati = state.getSnowDepth();
		double snowRatio;
		if (state.getDensity() <= 0.0) {
			snowRatio = 0.0;
		} else {
			// Density at or below zero gives a ratio of 0 instead of a division; e.g. swe 0.1 and
			// density 500 give 0.1 * 999.87 / 500 = 0.199974.
			snowRatio = state.getSwe() * 999.87 / state.getDensity();
		}
		double temp = Atmosphere.toKelvin(state.getTemperature());
		
		// Two damping depths, one from snow diffusivity and one from soil diffusivity; each uses
		// its own frequency constant, which is passed again to the reduced-depth helpers below.
		double largestATI = Math.sqrt(2. * getSnowDiffusivity() / 0.2617993877991494);
		
	    double maxExtent = Math.sqrt(2. * getSoilDiffusivity() / 0.06544984694978735);
		
	    double maxTemperature;
	    double maxSnowCoverTemp;
	    // Once the snow ratio reaches the full damped depth, the undamped snowThermalConductivity is used;
	    // below it, both depth and snowThermalConductivity are reduced.
	    if (snowRatio >= dampingDepthAdjustmentFactor * largestATI) {
	    	maxTemperature = dampingDepthAdjustmentFactor * largestATI;
	    	maxSnowCoverTemp = snowThermalConductivity;
	    } else {
	    	maxTemperature = computeSnowFlux(snowRatio, dampingDepthAdjustmentFactor, 0.2617993877991494);
	    	maxSnowCoverTemp = computeEffectiveDiffusivity(snowRatio, dampingDepthAdjustmentFactor, 0.2617993877991494);
	    }
	    
	    double extent = dampingDepthAdjustmentFactor * maxExtent;
	    double extentTemp = snowThermalConductivity;
	    if (snowRatio < extent) {
	    	extent = computeSnowFlux(snowRatio, dampingDepthAdjustmentFactor, 0.06544984694978735);
	    	extentTemp = computeEffectiveDiffusivity(snowRatio, dampingDepthAdjustmentFactor, 0.06544984694978735);
	    }
	    
	    // Dividing the adjustment factor back out gives the unscaled depths used in the storage
	    // terms.
	    double maxSnowCoverDepth = maxTemperature / dampingDepthAdjustmentFactor;
	    double extentDepth = extent / dampingDepthAdjustmentFactor;
	    double upperTemp = Atmosphere.toKelvin(dayAverageSurfaceTemperature);
	    double lowerTemp = Atmosphere.toKelvin(dayAveragePackTemperature);
	    
	    double snowmeltAmount;
	    double snowCoverTemp = state.getSwe();
	    
	    // With no snow water or no depth, the second term uses the gradient to the daily average
	    // surface temperature.
	    if ((snowCoverTemp <= 0.0) || (ati <= 0.0)) { 
	    	snowmeltAmount = maxSnowCoverTemp / maxSnowCoverDepth *
	    			(surfaceTemperatureK - lag1SurfaceTemperatureK) / 
	    			(0.2617993877991494 * dtHr) +
	    			maxSnowCoverTemp * (surfaceTemperatureK - upperTemp) /
	    			maxTemperature + extentTemp * (upperTemp - lowerTemp) / 
	    			extentDepth;
	    } else {
	    	// A pack deeper than maxTemperature keeps the three-term form, but its second term is
	    	// measured against air temperature.
	    	if (ati > maxTemperature) {
	    		snowmeltAmount = maxSnowCoverTemp / maxSnowCoverDepth *
	    				(surfaceTemperatureK - lag1SurfaceTemperatureK) /
	    				(0.2617993877991494 * dtHr) +
	    				maxSnowCoverTemp * (surfaceTemperatureK - temp) / maxTemperature +
	    				extentTemp * (upperTemp - lowerTemp) / extentDepth;
	    	} else {
	    		// A shallower pack uses one conduction term from the surface down to 0 °C across
	    		// the depth ati.
	    		snowmeltAmount = maxSnowCoverTemp * (surfaceTemperatureK - Atmosphere.toKelvin(0.0)) / ati;
	    	}
	    }
	    // convert from per hour to per second
	    snowmeltAmount = (snowmeltAmount / 3600.);
	    // For example, 7200 per hour becomes 7200 / 3600 = 2.0 per second.
	    return snowmeltAmount;
	}		

}
