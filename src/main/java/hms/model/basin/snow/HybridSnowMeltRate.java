package hms.model.basin.snow;

import hms.model.met.Atmosphere;

class HybridSnowMeltRate extends HybridSnowMeltBase {
	
	HybridSnowMeltRate(HybridSnowInputs in) {
		super(in);
	}
	
	@Override
	public double getMeltRate() {
		
		double ati = inputs.getAti();
		double snowRatio;
		// A density of zero or less gives a snow ratio of 0 instead of dividing by zero.
		if (inputs.getSnowDensity() <= 0.0) {
			snowRatio = 0.0;
		} else {
			snowRatio = inputs.getSnowWaterEquivalent() * 999.87 / inputs.getSnowDensity();
		}
		double temp = Atmosphere.convertTemperature(inputs.getAirTemperature());
		
		// 0.2617993877991494 is 2π/24 and 0.06544984694978735 is 2π/96, so these are damping
		// depths for periods of 24 and 96 units.
		double largestATI = Math.sqrt(2. * shortDiffusivity() / 0.2617993877991494);
		
	    double maxExtent = Math.sqrt(2. * longDiffusivity() / 0.06544984694978735);
		
	    double maxTemperature;
	    double maxSnowCoverTemp;
	    // Once the snow ratio reaches the full damped depth, the undamped coefficient is used;
	    // below it, both depth and coefficient are reduced.
	    if (snowRatio >= scale * largestATI) {
	    	maxTemperature = scale * largestATI;
	    	maxSnowCoverTemp = coefficient;
	    } else {
	    	maxTemperature = dampedDepth(snowRatio, scale, 0.2617993877991494);
	    	maxSnowCoverTemp = dampedCoefficient(snowRatio, scale, 0.2617993877991494);
	    }
	    
	    double extent = scale * maxExtent;
	    double extentTemp = coefficient;
	    if (snowRatio < extent) {
	    	extent = dampedDepth(snowRatio, scale, 0.06544984694978735);
	    	extentTemp = dampedCoefficient(snowRatio, scale, 0.06544984694978735);
	    }
	    
	    double maxSnowCoverDepth = maxTemperature / scale;
	    double extentDepth = extent / scale;
	    double upperTemp = Atmosphere.convertTemperature(groundTemperature);
	    double lowerTemp = Atmosphere.convertTemperature(deepGroundTemperature);
	    
	    double snowmeltAmount;
	    double snowCoverTemp = inputs.getSnowCoverTemperature();
	    
	    if ((snowCoverTemp <= 0.0) || (ati <= 0.0)) { 
	    	snowmeltAmount = maxSnowCoverTemp / maxSnowCoverDepth *
	    			(surfaceTemperature - previousSurfaceTemperature) / 
	    			(0.2617993877991494 * timeInterval) +
	    			maxSnowCoverTemp * (surfaceTemperature - upperTemp) /
	    			maxTemperature + extentTemp * (upperTemp - lowerTemp) / 
	    			extentDepth;
	    } else {
	    	if (ati > maxTemperature) {
	    		snowmeltAmount = maxSnowCoverTemp / maxSnowCoverDepth *
	    				(surfaceTemperature - previousSurfaceTemperature) /
	    				(0.2617993877991494 * timeInterval) +
	    				maxSnowCoverTemp * (surfaceTemperature - temp) / maxTemperature +
	    				extentTemp * (upperTemp - lowerTemp) / extentDepth;
	    	} else {
	    		// This branch runs only when ati is greater than 0 and no more than
	    		// maxTemperature, so the division is always by a positive value.
	    		snowmeltAmount = maxSnowCoverTemp * (surfaceTemperature - Atmosphere.convertTemperature(0.0)) / ati;
	    	}
	    }
	    // convert from per hour to per second
	    snowmeltAmount = (snowmeltAmount / 3600.);
	    return snowmeltAmount;
	}		

}
