package hms.model.basin.surface;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * This class counts infiltration events.
 */
class InfiltrationEventCounter {

	private final double rainThreshold;
	
	private int eventCount;
	private final int dryDurationSeconds;
	private LocalDateTime lastRainTime;
	private boolean inEvent;
	
	
	InfiltrationEventCounter(PakLeeInfiltration baseObj) {
		eventCount = baseObj.getInitialNumberEvents().getIntValue();
		rainThreshold = baseObj.getRainIntensityThreshold().getQuantity().value();
		// The duration is in minutes, for example 60 minutes becomes 3600 seconds.
		dryDurationSeconds = baseObj.getDryDuration().getIntValue() * 60;
		lastRainTime = null;
		inEvent = false;
	}
	
	final int updateAndCountEvents(LocalDateTime currentTime, double duration, double rainRate) {
		
		//initialize the time of the last rainfall
		//on the first call
		if (lastRainTime == null) {
			lastRainTime = currentTime;
		}
		
		//count a new rainfall event if we have had
		//enough duration without rainfall events
		if (inEvent && secondsSinceLastRain(currentTime) >= dryDurationSeconds) {
			eventCount++;
			inEvent = false;
		}
		
		//now we are going to check whether the latest
		//time step had rainfall or not, if it did,
		//then update the current last rainfall time
		if (rainRate > 0) {
			// Duration is in hours, so the last rain time moves to the end of this step; for
			// example 0.25 h adds 900 s.
			lastRainTime = currentTime.plusSeconds((int) (duration * 3600));
			// Rain at or below the threshold still pushes back the dry clock but doesn't start an
			// event.
			if (rainRate > rainThreshold) {
				inEvent = true;
			}
		}
		
		return eventCount;
	}
	
	private int secondsSinceLastRain(LocalDateTime currentTime) {
		
		return (int) lastRainTime.until(currentTime, ChronoUnit.SECONDS);
	}
}
