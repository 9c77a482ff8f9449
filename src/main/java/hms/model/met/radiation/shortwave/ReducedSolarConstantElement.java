/*
 * Shortwave method that computes radiation from geometry alone, with no gage data. For each
 * simulation step it builds a ReducedSolarConstantCalculator from this element's method choices
 * and location values and stores the result in the shortwave series. The site table must be set
 * through setSite before simulate or onStep, because both read it without a check. simulate first
 * scans the year for a noon peak, and getShortwaveAt reads back what simulate wrote.
 */
package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.CoordinateValue;
import hms.geo.ErrorTable;
import hms.model.TimeStep;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.radiation.AspectReduction;
import hms.model.met.radiation.AspectReductionType;
import hms.model.met.radiation.AtmosphericAbsorption;
import hms.model.met.radiation.AtmosphericAbsorptionType;
import hms.model.met.radiation.EarthDistanceReduction;
import hms.model.met.radiation.EarthDistanceReductionType;
import hms.model.met.radiation.RadiationModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class ReducedSolarConstantElement extends ShortwaveRadiationMethod {
    private static final Logger logger = Logger.getLogger(ReducedSolarConstantElement.class.getName());
    /**
     * Source of the latitude, longitude and elevation passed to the calculator, read through its
     * getElevation, getMagnitude and getSlope.
     */
    private ErrorTable site;
    private RadiationModel declinationMethod;
    /**
     * Aspect reduction type, turned into an AspectReduction object each time a calculator is
     * built.
     */
    private AspectReductionType atmosphereMethod;
    /**
     * Atmospheric absorption type, turned into an AtmosphericAbsorption object for the calculator.
     */
    private AtmosphericAbsorptionType clearSkyMethod;
    /**
     * Earth-distance reduction type, turned into an EarthDistanceReduction object for the
     * calculator.
     */
    private EarthDistanceReductionType attenuationMethod;

    /**
     * Last value computed by onStep.
     */
    private double radiationValue;

    /**
     * Largest noon value over days 1 to 365, set by simulate through computePeakRadiation.
     */
    private double peakRadiation;

    /**
     * These defaults give a calculator that passes every check in build.
     */
    public ReducedSolarConstantElement(MetComponent basin, int meth) {
        super(basin, meth);
        declinationMethod = RadiationModel.HANDBOOK_OF_HYDROLOGY;
        atmosphereMethod = AspectReductionType.DUFFIE_AND_BECKMAN_1991;
        clearSkyMethod = AtmosphericAbsorptionType.ASCE_2005;
        attenuationMethod = EarthDistanceReductionType.BRAS_1990;

    }
    /**
     * Copies the four method choices but not the site, so a copy needs setSite again before it can
     * compute.
     */
    public ReducedSolarConstantElement(ReducedSolarConstantElement old, MetComponent set) {
        super(old, set);
        declinationMethod = old.getDeclinationMethod();
        atmosphereMethod = old.getAtmosphereMethod();
        clearSkyMethod = old.getClearSkyMethod();
        attenuationMethod = old.getAttenuationMethod();
    }

    @Override
    public ShortwaveType getType() {
        return ShortwaveType.REDUCED_SOLAR_CONSTANT;
    }

    public Set<MetGageType> getSeriesOutputs() {
        return Collections.emptySet();
    }

    @Override
    public void readProperties(List<ParsedLine> map) {
    }

    @Override
    public int writeOutput(PrintWriter writer) {
        return 0;
    }

    /**
     * Each coordinate adds at most one error. An unset value reports one code and an out-of-range
     * value reports another, both with the basin name as the message argument. For example, an
     * unset latitude and a longitude of 200 give 2, while bounds such as 90 or -180 pass.
     */
    @Override
    public int validate() {
        int errorCount = 0;

        Object[] oa = new Object[1];
        oa[0] = getBasin().getName();
        CoordinateValue ghcn = getBasin().getLatitude();
        if (!ghcn.isSet()) {
            report(25675, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            double dmp = ghcn.getDegrees();
            if (dmp < -90 || dmp > 90) {
                report(25676, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }
        ghcn = getBasin().getLongitude();
        if (!ghcn.isSet()) {
            report(25677, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            double dmp = ghcn.getDegrees();
            if (dmp < -180 || dmp > 180) {
                report(25678, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }
        return errorCount;
    }

    /**
     * Builds a new calculator on every call and evaluates it at hour 12 of the step's day, so the
     * stored value is one noon figure per day whatever the step's time. The builder's slope and
     * aspect come from this element's getLatitude and getLongitude. build throws
     * IllegalArgumentException if the declination method was set to anything other than
     * HANDBOOK_OF_HYDROLOGY.
     */
    @Override
    public void onStep(TimeStep timeStep) {


        double latitude = site.getElevation();
        double longitude = site.getMagnitude();
        double elevation = site.getSlope();
        AspectReduction aspectMethod = AspectReduction.forType(getAtmosphereMethod());
        AtmosphericAbsorption atmosphereMethod = AtmosphericAbsorption.forType(getClearSkyMethod());
        EarthDistanceReduction earthDistanceMethod = EarthDistanceReduction.forType(getAttenuationMethod());

        ReducedSolarConstantCalculatorBuilder builder = ReducedSolarConstantCalculator.newBuilder()
                .setDeclinationMethod(getDeclinationMethod())
                .setAspectMethod(aspectMethod)
                .setAtmosphereMethod(atmosphereMethod)
                .setEarthDistanceMethod(earthDistanceMethod)
                .setSlope(getLatitude())
                .setAspect(getLongitude())
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setElevation(elevation);

        ReducedSolarConstantCalculator calculator = builder.build();
        double shortwave = calculator.computeRadiation(timeStep.getDate().getDayOfYear(), 12);
        setRadiationValue(shortwave);
    }

    private void setPeakRadiation(double value) {
        peakRadiation = value;
    }

    private void setRadiationValue(double val) {
        radiationValue = val;
    }

    /**
     * Fills the shortwave series from the first step up to, but not including, the step starting
     * at the project's end time, then finishes the series.
     */
    @Override
    public void simulate(Project2 project) {

        double latitude = site.getElevation();
        double longitude = site.getMagnitude();
        double elevation = site.getSlope();

        // Runs before the loop and uses only the site latitude, with longitude and elevation fixed
        // at zero.
        computePeakRadiation(latitude);

        AspectReduction aspectMethod = AspectReduction.forType(getAtmosphereMethod());
        AtmosphericAbsorption atmosphereMethod = AtmosphericAbsorption.forType(getClearSkyMethod());
        EarthDistanceReduction earthDistanceMethod = EarthDistanceReduction.forType(getAttenuationMethod());

        ReducedSolarConstantCalculatorBuilder builder = ReducedSolarConstantCalculator.newBuilder()
                .setDeclinationMethod(getDeclinationMethod())
                .setAspectMethod(aspectMethod)
                .setAtmosphereMethod(atmosphereMethod)
                .setEarthDistanceMethod(earthDistanceMethod)
                .setSlope(getLatitude())
                .setAspect(getLongitude())
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setElevation(elevation);

        ReducedSolarConstantCalculator calculator = builder.build();
        TimeStep step = TimeStep.first(project);
        LocalDateTime endTime = project.getEndTime().getLocalDateTime();
        // Steps starting at or after the end time are left unset.
        while (step.getStart().isBefore(endTime)) {
            // Day 366 of a leap year wraps to 1 here instead of being clamped.
            int dayOfYear = wrapDayOfYear(step);
            LocalDateTime stepEnd = step.getEnd();
            // The hour comes from the step's end, so a step from 11:00 to 12:00 uses hour 12, and
            // one ending at midnight uses hour 0. Minutes are dropped.
            int hour = stepEnd.getHour();
            double shortwave = calculator.computeRadiation(dayOfYear, hour);
            SimulationTimeSeries ts = getShortwaveSeries();
            // Each value is keyed to its step, and finish closes the series after the loop.
            ts.setValueAfter(step, shortwave);
            step = step.next();
        }
        getShortwaveSeries().finish();
    }


    /**
     * Reads the value simulate stored for this step, so it depends on simulate having run.
     */
    @Override
    public double getShortwaveAt(TimeStep currentTimeStep) {
        return getShortwaveSeries().getValueAfter(currentTimeStep);
    }

    private RadiationModel getDeclinationMethod() {
        return declinationMethod;
    }

    private AspectReductionType getAtmosphereMethod() {
        return atmosphereMethod;
    }

    private AtmosphericAbsorptionType getClearSkyMethod() {
        return clearSkyMethod;
    }

    private EarthDistanceReductionType getAttenuationMethod() {
        return attenuationMethod;
    }

    public void setSite(ErrorTable ping) {
        site = ping;
    }

    /**
     * UNDEFINED is ignored. Any other model is stored here, even though build accepts only
     * HANDBOOK_OF_HYDROLOGY.
     */
    public void setDeclinationMethod(RadiationModel method) {
        if (!RadiationModel.UNDEFINED.equals(method)) {
            declinationMethod = method;
        }
    }

    /**
     * Sets the algorithm to be used for the Atmosphere method. An UNDEFINED value is ignored.
     * The default is Duffie and Beckman (1991).
     *
     * @param method The Atmosphere method.
     */
    public void setAtmosphereMethod(AspectReductionType method) {
        if (!AspectReductionType.UNDEFINED.equals(method)) {
            atmosphereMethod = method;
        }
    }

    /**
     * Sets the algorithm to be used for the Clear-sky method. An UNDEFINED value is ignored.
     * The default is ASCE (2005).
     *
     * @param method The Clear-sky method.
     */
    public void setClearSkyMethod(AtmosphericAbsorptionType method) {
        if (!AtmosphericAbsorptionType.UNDEFINED.equals(method)) {
            clearSkyMethod = method;
        }
    }

    /**
     * Sets the algorithm to be used for the Attenuation method. An UNDEFINED value is ignored.
     * @param method The attenuation method.
     */
    public void setAttenuationMethod(EarthDistanceReductionType method) {
        if (!EarthDistanceReductionType.UNDEFINED.equals(method)) {
            attenuationMethod = method;
        }
    }

    /**
     * Starts from day 1 and keeps the maximum over days 2 to 365, all at hour 12.
     */
    private void computePeakRadiation(double latitude) {
        ReducedSolarConstantCalculator calculator = ReducedSolarConstantCalculator.newBuilder()
                .setDeclinationMethod(getDeclinationMethod())
                .setAspectMethod(AspectReduction.forType(getAtmosphereMethod()))
                .setAtmosphereMethod(AtmosphericAbsorption.forType(getClearSkyMethod()))
                .setEarthDistanceMethod(EarthDistanceReduction.forType(getAttenuationMethod()))
                .setSlope(getLatitude())
                .setAspect(getLongitude())
                .setLatitude(latitude)
                .setLongitude(0)
                .setElevation(0).build();
        double radiation = calculator.computeRadiation(1,12);
        for (int doy = 2; doy < 366; doy++) {
            radiation = Math.max(radiation, calculator.computeRadiation(doy, 12));
        }
        setPeakRadiation(radiation);
    }

    /**
     * Only day 366 can exceed 365, and it maps to 1.
     */
    private int wrapDayOfYear(TimeStep step) {
        int dayOfYear = step.getDate().getDayOfYear();
        if (dayOfYear > 365) {
            dayOfYear -= 365;
        }
        return dayOfYear;
    }
    @Override
    public Collection<? extends MetGageType> getComponents() {
        return getSeriesOutputs();
    }
}
