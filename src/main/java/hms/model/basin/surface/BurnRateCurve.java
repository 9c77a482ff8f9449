package hms.model.basin.surface;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * This calculates the burn rate factor for Pak/Lee infiltration.
 */
class BurnRateCurve {
	private final double burnFraction;
	private final LocalDateTime burnDate;
	
	
	/**
	 * Constructs a BurnRateCurve
	 * 
	 * @param burnDate The date when the catchment became burned.
	 * @param burnFraction Fraction, between 0 and 1, for the amount of burn. A value of 1 indicates 100% burn
	 * coverage.
	 */
	BurnRateCurve(LocalDateTime burnDate, double burnFraction) {
		this.burnDate = burnDate;
		this.burnFraction = burnFraction;
	}
	
	double getRateFactor(LocalDateTime simTime, int eventCount) {
		final double DAYS_PER_YEAR = 365.0;
		
		double burnPeriodInYears = 0.0;
		double temp = 0.0;
		
		// Whole days, cut toward zero.
		temp = burnDate.until(simTime, ChronoUnit.DAYS);

		// A time at exactly midnight belongs to the day before, so one day is taken off.
		if (simTime.getHour() == 0 && simTime.getMinute() == 0 && temp > 0.0) {
			temp -= 1.0;
		}

		/* Clamp the burn period to between 0.001 and 10 years. */
		burnPeriodInYears = Math.min(Math.max(temp / DAYS_PER_YEAR, .001), 10.0);
		
		//cap the number of events counted; beyond 138 events
		//the exponential term below would turn the factor negative
		final int NUMBER_EVENTS_CEILING = 138;
		eventCount = Math.min(eventCount, NUMBER_EVENTS_CEILING);

		double b = 1.0 - burnFraction;			// b is the fraction of the area that is not burned. 

		temp = burnFraction * Math.pow(burnPeriodInYears, -0.29) + b * Math.pow(20.0 - burnPeriodInYears, -0.29);

		/* Event-count term applied to the burn factor. */
		double equation34Term = 2.0 - Math.exp(((double) eventCount) / 200.0);
		return temp * equation34Term;
	}

}
