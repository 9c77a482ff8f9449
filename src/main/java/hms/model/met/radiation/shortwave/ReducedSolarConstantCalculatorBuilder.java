/*
 * Collects the settings for a ReducedSolarConstantCalculator through chained setters, each of
 * which returns the builder. build validates the settings and passes the builder to the
 * calculator's constructor, which copies every field. Later setter calls therefore do not change a
 * calculator that has already been built.
 */
package hms.model.met.radiation.shortwave;

import hms.model.met.radiation.AspectReduction;
import hms.model.met.radiation.AtmosphericAbsorption;
import hms.model.met.radiation.EarthDistanceReduction;
import hms.model.met.radiation.RadiationModel;

public class ReducedSolarConstantCalculatorBuilder {

    /**
     * Defaults to the only declination method that build accepts. The three method objects start
     * as null, and the numeric settings start at zero.
     */
    RadiationModel declinationMethod = RadiationModel.HANDBOOK_OF_HYDROLOGY;
    AspectReduction aspectMethod;
    AtmosphericAbsorption atmosphereMethod;
    EarthDistanceReduction earthDistanceMethod;
    double slope;
    double aspect;
    double latitude;
    double longitude;
    double elevation;

    /**
     * Passing null here makes build throw NullPointerException at the isActive call.
     */
    public ReducedSolarConstantCalculatorBuilder setDeclinationMethod(RadiationModel value) {
        this.declinationMethod = value;
        return this;
    }

    public ReducedSolarConstantCalculatorBuilder setAspectMethod(AspectReduction value) {
        this.aspectMethod = value;
        return this;
    }

    public ReducedSolarConstantCalculatorBuilder setAtmosphereMethod(AtmosphericAbsorption value) {
        this.atmosphereMethod = value;
        return this;
    }

    public ReducedSolarConstantCalculatorBuilder setEarthDistanceMethod(EarthDistanceReduction value) {
        this.earthDistanceMethod = value;
        return this;
    }

    public ReducedSolarConstantCalculatorBuilder setSlope(double value) {
        this.slope = value;
        return this;
    }

    public ReducedSolarConstantCalculatorBuilder setAspect(double value) {
        this.aspect = value;
        return this;
    }

    public ReducedSolarConstantCalculatorBuilder setLatitude(double value) {
        this.latitude = value;
        return this;
    }

    public ReducedSolarConstantCalculatorBuilder setLongitude(double value) {
        this.longitude = value;
        return this;
    }

    public ReducedSolarConstantCalculatorBuilder setElevation(double value) {
        this.elevation = value;
        return this;
    }

    /**
     * The checks run in order, and the first failure throws IllegalArgumentException. The
     * declination method must be active and must be HANDBOOK_OF_HYDROLOGY, and then the aspect,
     * atmosphere and earth-distance methods must be non-null. Slope, aspect and coordinates are
     * not checked, so any that are unset stay zero.
     */
    public ReducedSolarConstantCalculator build() {
        if(!declinationMethod.isActive()) {
            throw new IllegalArgumentException("Solar Declination Method not defined");
        }
        if(!declinationMethod.equals(RadiationModel.HANDBOOK_OF_HYDROLOGY)) {
            throw new IllegalArgumentException("Reduced Solar Constant Shortwave Radiation calculations can only " +
                    "be computed using the Handbook of Hydrology Solar Declination method");
        }
        if(aspectMethod == null) {
            throw new IllegalArgumentException("Aspect Reduction method not defined");
        }
        if(atmosphereMethod == null) {
            throw new IllegalArgumentException("Atmosphere Absorption Method not defined");
        }
        if(earthDistanceMethod == null) {
            throw new IllegalArgumentException("Earth Distance Reduction method not defined");
        }

        return new ReducedSolarConstantCalculator(this);
    }
}
