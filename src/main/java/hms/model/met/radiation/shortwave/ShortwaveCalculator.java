/*
 * Computes shortwave radiation as a scale times a clear-sky factor times a sun factor. The
 * clear-sky factor comes from a transmission value and the elevation, and the sun factor from the
 * solar zenith angle at the step's end. The location, scale, exponent and elevation start at zero
 * and must be set through the setters before use.
 */
package hms.model.met.radiation.shortwave;

import hms.model.TimeStep;
import hms.model.met.radiation.Sol;

import java.time.LocalDateTime;

public class ShortwaveCalculator {
	private double latitude;
	private double longitude;

	private double scale;
	private double exponent;
	private double elevation;

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setExponent(double exponent) {
		this.exponent = exponent;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	private double getLatitude() {
		return latitude;
	}

	private double getLongitude() {
		return longitude;
	}

	private double getScale() {
		return scale;
	}

	private double getExponent() {
		return exponent;
	}

	private double getElevation() {
		return elevation;
	}

	/**
	 * Uses the change, end minus start, as the transmission. For example, start 2 and end 5 with
	 * exponent 1 and elevation 0 give a coefficient of 0.036 and a clear-sky factor of 1 -
	 * exp(-0.108), about 0.102.
	 */
	public double attenuateOverInterval(TimeStep step, double startTransmission, double endTransmission) {
		double transmission = endTransmission - startTransmission;

		// coefficient decays exponentially with elevation
		double coefficient = 0.036 * Math.exp(-0.154 * getElevation());
		double clearSkyFactor = 1 - Math.exp(-coefficient * Math.pow(transmission, getExponent()));

		double sunFactor = computeSunFactor(step);

		return getScale() * clearSkyFactor * sunFactor;
	}

	/**
	 * Same formula as attenuateOverInterval, applied to the current value directly.
	 */
	public double attenuateAt(TimeStep step, double current) {
		// coefficient decays exponentially with elevation
		double coefficient = 0.036 * Math.exp(-0.154 * getElevation());
		double clearSkyFactor = 1 - Math.exp(-coefficient * Math.pow(current, getExponent()));

		double sunFactor = computeSunFactor(step);

		return getScale() * clearSkyFactor * sunFactor;
	}

	/**
	 * Shifts the step end back by the longitude's whole-hour index before taking the day and hour.
	 * Longitude is moved by 360 at most once in each direction, so 190 becomes -170 and 180
	 * becomes -180. A zenith angle above 90 degrees gives 0.
	 */
	private double computeSunFactor(TimeStep step) {
		LocalDateTime current = step.getEnd();
		int lonHour = Sol.toHourIndex(getLongitude());
		LocalDateTime localCurrent = current.minusMinutes(lonHour * 60);
		int dayOfYear = localCurrent.getDayOfYear();
		double hourAndMinutes = localCurrent.getHour() + localCurrent.getMinute() / 60.0;
		double lat = getLatitude();
		double lon = getLongitude();
		if (lon <= -180) {
			lon += 360;
		}
		if (lon >= 180) {
			lon -= 360;
		}
		double zenithAngle = Sol.solarZenithAngle(dayOfYear, hourAndMinutes, lat, lon);
		double sunFactor;
		if (zenithAngle > 90) {
			sunFactor = 0;
		} else {
			sunFactor = Sol.extraterrestrialRadiation(dayOfYear, zenithAngle);
		}
		return sunFactor;
	}
}
