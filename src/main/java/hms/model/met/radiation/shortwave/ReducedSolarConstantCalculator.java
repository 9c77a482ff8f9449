/*
 * Computes shortwave radiation by scaling the solar constant 1366.0 by three reduction factors.
 * Instances come only from ReducedSolarConstantCalculatorBuilder, whose build checks that the
 * method objects are set. The constructor copies every builder field, and the calculator only
 * reads them afterwards.
 */
package hms.model.met.radiation.shortwave;

import hms.model.met.radiation.Sol;
import hms.model.met.radiation.AspectReduction;
import hms.model.met.radiation.AtmosphericAbsorption;
import hms.model.met.radiation.EarthDistanceReduction;
import hms.model.met.radiation.RadiationModel;

public class ReducedSolarConstantCalculator {

    private  final RadiationModel declinationMethod;
    private  final AspectReduction aspectMethod;
    private  final AtmosphericAbsorption atmosphereMethod;
    private  final EarthDistanceReduction earthDistanceMethod;
    private  final double slope;
    private  final double aspect;
    private  final double latitude;
    private  final double longitude;
    private  final double elevation;

    ReducedSolarConstantCalculator(ReducedSolarConstantCalculatorBuilder builder) {
        this.declinationMethod = builder.declinationMethod;
        this.aspectMethod = builder.aspectMethod;
        this.atmosphereMethod = builder.atmosphereMethod;
        this.earthDistanceMethod = builder.earthDistanceMethod;
        this.slope = builder.slope;
        this.aspect = builder.aspect;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.elevation = builder.elevation;
    }

    public static ReducedSolarConstantCalculatorBuilder newBuilder() {
        return new ReducedSolarConstantCalculatorBuilder();
    }


    /**
     * Hours outside 0 to just under 24 give NaN, so hour 24 does as well. Day 366 is clamped to
     * 365. The declination and the apparent solar time feed the aspect reduction. The atmosphere
     * factor is given only the latitude, and the earth-distance factor only the day.
     */
    public double computeRadiation(int dayOfYear, double hour) {
        if ((hour < 0) || (hour >= 24)) {
            return Double.NaN;
        }

        dayOfYear = Math.min(dayOfYear, 365);

        double declination = Sol.solarDeclination(declinationMethod, dayOfYear);
        double solarHour = Sol.apparentSolarTime(dayOfYear, hour, aspect, Sol.roundToHourMultiple(aspect));
        double aspectReduction = aspectMethod.aspectReduction(longitude, elevation, slope, solarHour, declination);
        double atmosphereReduction = atmosphereMethod.absorptionFactor(latitude);
        double earthDistanceReduction = earthDistanceMethod.earthDistanceFactor(dayOfYear);
        return 1366.0 * earthDistanceReduction * aspectReduction * atmosphereReduction;
    }

}
