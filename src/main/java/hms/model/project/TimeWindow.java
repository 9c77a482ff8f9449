package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.Set;
import java.util.TimeZone;

/**
 * Provides value object specs for time elements of the computation.
 */
public class TimeWindow
{

	/** The starting date and time for the computeSpecification.
	 */
	private HecTime startTime;
	
	/** The ending date and time for the computeSpecification.
	 */
	private HecTime endTime;
	
	/** The interval used by the computeSpecification.
	 */
	private int interval;
	
	/** The time zone. */
	private TimeZone timeZone;
	
	/** Allowed interval values in minutes. */
	private static final Set<Integer> validIntervals = Set.of(
			1, 
			2, 
			3,
			4,
			5,
			6,
			10,
			15,
			20,
			30,
			60,
			120,
			180,
			240,
			360,
			480,
			720,
			1440);
	
	/**
	 * Creates a TimeWindow with default values.
	 * 
	 * @param tz is zone code to set.
	 */
	public TimeWindow(TimeZone tz) 
	{
		startTime = new HecTime();
		endTime = new HecTime();
		// An interval of 0 is not allowed, so validate reports 14953 until one is set.
		interval = 0;
		timeZone = tz;
	}
	
	/**
	 * Creates a TimeWindow with assigned values.
	 * 
	 * @param tFrom is the priming date/time.
	 * @param tTo is the closing date/time.
	 * @param test is the time interval value to set.
	 */
	public TimeWindow(HecTime tFrom, HecTime tTo, int test)
	{
		// Copies the times so later changes to the arguments do not move this window. The setters
		// below store the caller's instances without copying.
		startTime = new HecTime(tFrom);
		endTime = new HecTime(tTo);
		interval = test;
		timeZone = ProjectDataRegistry.getProject().projectTimeZone();
	}

	/**
	 * Creates a TimeWindow with assigned values.
	 * 
	 * @param other is the object to clone.
	 */
	public TimeWindow(TimeWindow other) 
	{
		startTime = new HecTime(other.getStartTime());
		endTime = new HecTime(other.getEndTime());
		interval = other.getInterval();
		if (other.getTimeZone() != null){
			// The zone is cloned so changing it on one window does not affect the other. A null
			// zone falls back to the project's zone.
			timeZone = (TimeZone)other.getTimeZone().clone();
		}
		else{
			timeZone = ProjectDataRegistry.getProject().projectTimeZone();
		}
	}
	
	/** Gets the starting date and time for the computeSpecification.
	
	   @return The starting date and time for the computeSpecification. 
	*/
	public HecTime getStartTime() { return startTime; }

	public HecTime getStart() { return startTime; }
	
	/** Sets the starting date and time for the computeSpecification.
	 
	    @param sTime The starting date and time for the computeSpecification. */
	public void setStartTime(HecTime sTime) { startTime = sTime; }
	
	/** Gets the ending date and time for the computeSpecification.
	 
	    @return The ending date and time for the computeSpecification. */
	public HecTime getEndTime() { return endTime; }

	public HecTime getEnd() { return endTime; }
	
	/** Sets the ending date and time for the computeSpecification.
	 
	    @param endTime The ending date and time for the computeSpecification. */
	public void setEndTime(HecTime endTime) { this.endTime = endTime; }
	
	/** Gets the computation interval.
	 
	    @return The computation interval. */
	public int getInterval() { return interval; }

	public int getTimeStep() { return interval; }
	
	/** Sets the computation interval.
	 
	    @param test The computation interval. */
	public void setInterval(int test) { this.interval = test; }

	public void setTimeStep(int minutes) { this.interval = minutes; }
	
	/** Gets the time zone.
	 
	    @return The time zone. */
	public TimeZone getTimeZone() { return timeZone; }
	
	/** Sets the time zone.
	 
	    @param value The time zone. */
	public void setTimeZone(TimeZone value) { this.timeZone = value; }
	
	/**
	 * Applies a date pattern to the starting date.
	 * 
	 * @param date is the specific date to set.
	 */
	public void setStartDate(String date) { startTime.setDate(date); }
	
	/**
	 * Applies a time pattern to the starting time.
	 * 
	 * @param time is the specific time value to set.
	 */
	public void setStartTimeOfDay(String time) { startTime.setTime(time); }

	public void setStartClock(String time) { startTime.setTime(time); }
	
	/**
	 * Applies a date pattern to the ending date.
	 * 
	 * @param endDate ending date to set.
	 */
	public void setEndDate(String endDate) { endTime.setDate(endDate); }
	
	/**
	 * Applies a time pattern to the ending time.
	 * 
	 * @param time ending time to set.
	 */
	public void setEndTimeOfDay(String time) { endTime.setTime(time); }

	public void setEndClock(String time) { endTime.setTime(time); }

	/**
	 * @return error count
	 */
	public int validate(String name) 
	{
		int errorCount = 0;
		
		Object[] args1 = new Object[] {name};

		HecTime testStartTime = getStartTime();
		
		if ((testStartTime == null) || !testStartTime.isDefined()) 
		{
			ErrorProcessor.notifyError(14951, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			
			errorCount++; 
		}

		HecTime testEndTime = getEndTime();
		
		if ((testEndTime == null) || !testEndTime.isDefined()) 
		{
			ErrorProcessor.notifyError(14952, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

			errorCount++; 
		}

		int testInt = getInterval();
		
		if (!isValidInterval(testInt)) 
		{
			ErrorProcessor.notifyError(14953, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			
			errorCount++; 
		}
		
		if ((testStartTime != null) && (testEndTime != null) && testStartTime.greaterThan(testEndTime)) 
		{
			ErrorProcessor.notifyError(14954, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			
			errorCount++; 
		}
		
		// The step and alignment checks need defined times and an allowed interval, so they run
		// only after the basic checks pass.
		if (errorCount > 0) 
		{
			return errorCount;
		}
		
		int stepCount = getStepCount();
			
		// At most one of the three remaining errors is reported, in this order.
		if (stepCount <= 0)
		{
			ErrorProcessor.notifyError(14955, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			
			errorCount++;
		}
		else if (isEndMisaligned())
		{
			ErrorProcessor.notifyError(14956, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			
			errorCount++;
		}
		else if (isMisalignedWithDay()) 
		{
			ErrorProcessor.notifyError(14959, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

			errorCount++;
		}
		
		return errorCount;
	}

	/**
	 * @param interval the interval in minutes.
	 * @return is the interval one of the allowed values?
	 */
	private static boolean isValidInterval(int interval) 
	{
		return validIntervals.contains(interval);
	}

	private int getStepCount()
	{
		int minutes = getInterval();
		
		HecTime startTime = getStartTime();
		
		HecTime endTime = getEndTime();
		
		// Returns -1 when the count cannot be computed. validate treats that as no steps.
		if ((minutes <= 0) || !startTime.isDefined() || !endTime.isDefined()) return -1;
		
		return (endTime.value() - startTime.value()) / minutes;
	}

	/**
	 * @return do end time values align?
	 */
	private boolean isEndMisaligned() 
	{
		HecTime startTime = new HecTime(getStartTime());
		
		// Rebuilds the end from the truncated step count. For example, with an interval of 60 and
		// an end 90 minutes after the start, there is 1 step, start plus 60 is not the end, and
		// the window is misaligned.
		startTime.addMinutes(getStepCount() * getInterval());
		
		return !startTime.equalTo(getEndTime());
	}
	
	private boolean isMisalignedWithDay()
	{
		// floorMod keeps the remainder non-negative. For example, a start at 08:30 gives 510
		// minutes, and 510 mod 60 = 30 is misaligned; with an interval of 15 it is aligned.
		return Math.floorMod(getStartTime().minutesSinceMidnight(), getInterval()) != 0;
	}
}
