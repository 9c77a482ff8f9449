/*
 * Holds the site, weather and tuning values that RadiationCalculator reads. Reading goes through
 * protected getters, which only this package and subclasses can call, and public setters fill the
 * values. The object is also mutable state for the calculator: netLongwaveRadiation rewrites
 * shortwaveRatio and carries it to later steps.
 */
package hms.model.met.radiation;

import hms.model.met.HumidityMeasureType;

/**
 * Inputs for the radiation calculations.
 */
public class RadiationInputs {

    private double latitude; // in degrees
    private double longitude; // longitude to be used for radiation calculation
    private double standardMeridian; // standard meridian of the time zone
    private double elevation = 0.0;  // altitude in meters
    private double temperature; // in deg C
    private double minTemperature; // in deg C
    private double dewPoint; // deg C
    /**
     * Read as a percent; the calculator divides it by 100.
     */
    private double relativeHumidity;
    private HumidityMeasureType humidityType;
    /**
     * Divided by day length derived from the sunset hour angle, with the ratio capped at 1.
     */
    private double sunshineHours;
    private double albedo = 0.23;
    /**
     * These are a and b in a + b × sunshine fraction. The defaults give 0.25 of extraterrestrial
     * radiation with no sunshine and 0.75 with full sunshine.
     */
    private double angstromA = 0.25;
    private double angstromB = 0.5;
    private double solarRadiation;
    /**
     * Ratio of observed to clear-sky shortwave, used for longwave when it cannot be recomputed.
     * 0.6 holds until a daytime step stores a value.
     */
    private double shortwaveRatio = 0.6;


    public RadiationInputs() {
        // DEW_POINT is the default, so vapour pressure comes from dewPoint until another type is
        // set.
        humidityType = HumidityMeasureType.DEW_POINT;
    }

    protected double getAngstromA() {
        return angstromA;
    }

    protected double getAngstromB() {
        return angstromB;
    }

    protected double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    protected double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    protected double getStandardMeridian() {
        return standardMeridian;
    }

    public void setStandardMeridian(double standardMeridian) {
        this.standardMeridian = standardMeridian;
    }

    protected double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    protected double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setMinTemperature(double minTemperature) {
        this.minTemperature = minTemperature;
    }

    protected double getMinTemperature() {
        return minTemperature;
    }

    protected double getDewPoint() {
        return dewPoint;
    }

    public void setDewPoint(double dewPoint) {
        this.dewPoint = dewPoint;
    }

    protected double getRelativeHumidity() {
        return relativeHumidity;
    }

    public void setRelativeHumidity(double relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    protected double getSunshineHours() {
        return sunshineHours;
    }

    public void setSunshineHours(double sunshineHours) {
        this.sunshineHours = sunshineHours;
    }

    protected HumidityMeasureType getHumidityType() {
        return humidityType;
    }

    public void setHumidityType(HumidityMeasureType humidityType) {
        this.humidityType = humidityType;
    }

    protected double getSolarRadiation() {
        return solarRadiation;
    }

    public void setSolarRadiation(double solarRad) {
        solarRadiation = solarRad;
    }

    protected double getShortwaveRatio() {
        return shortwaveRatio;
    }

    protected void setShortwaveRatio(double sr) {
        // Clamps into 0.3–1.0: 0.1 becomes 0.3 and 1.2 becomes 1.0. NaN fails both tests and is
        // stored as is.
        if (sr < 0.3) {
            shortwaveRatio = 0.3;
        } else if (sr > 1.0) {
            shortwaveRatio = 1.0;
        } else {
            shortwaveRatio = sr;
        }
    }

}
