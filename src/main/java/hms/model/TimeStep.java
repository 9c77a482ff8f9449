package hms.model;

import hms.model.data.SetDataMode;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * One step of a compute: the period from its start time to its end time, one interval in
 * minutes long. Step n of a series that begins at time t0 starts at t0 + (n-1)*interval, so the
 * first step has index 1; a series value at index n-1 stands at the start of step n and the value
 * at index n at its end. Steps are immutable: next() and plusMinutes() give new steps.
 */
public final class TimeStep {

    private static final DateTimeFormatter LABEL_FORMAT = DateTimeFormatter.ofPattern("ddMMMyyyy, HH:mm");

    private final LocalDateTime start;
    private final int interval;
    private final int index;
    /** How a missing variable is filled in this step: zero when the compute's met model sets missing data to default. */
    private final SetDataMode variableSource;

    private TimeStep(LocalDateTime start, int interval, int index) {
        this(start, interval, index, SetDataMode.undefined);
    }

    private TimeStep(LocalDateTime start, int interval, int index, SetDataMode variableSource) {
        this.start = start;
        this.interval = interval;
        this.index = index;
        this.variableSource = variableSource;
    }

    /** The step the builder describes: its start, interval and step count as the index. */
    TimeStep(TimeRecordBuilder builder) {
        this(builder.dateTime, builder.interval, builder.count);
    }

    /**
     * The first step of a series that begins at start with the given interval in minutes.
     */
    public static TimeStep of(LocalDateTime start, int interval) {
        return new TimeStep(start, interval, 1);
    }

    public static TimeStep create(LocalDateTime start, int interval) {
        return of(start, interval);
    }

    /**
     * The first step of the compute: it begins at the compute's start time.
     */
    public static TimeStep of(Project2 project) {
        MetModel met = project.getMetModel();
        SetDataMode source = met != null && met.isMissingDataToDefault() ? SetDataMode.zero : SetDataMode.undefined;
        return new TimeStep(project.getStartTime().getLocalDateTime(), project.getInterval(), 1, source);
    }

    public static TimeStep first(Project2 project) { return of(project); }

    public static TimeStep firstStep(Project2 project) { return of(project); }

    public static TimeStep create(Project2 project) { return of(project); }

    public static TimeStep start(Project2 project) { return of(project); }

    public static TimeStep startOf(Project2 project) { return of(project); }

    public static TimeStep startingAt(Project2 project) { return of(project); }

    public static TimeStep from(Project2 project) { return of(project); }

    public static TimeStep fromProject(Project2 project) { return of(project); }

    public static TimeStep forProject(Project2 project) { return of(project); }

    public static TimeStep copyOf(TimeStep step) {
        return new TimeStep(step.start, step.interval, step.index, step.variableSource);
    }

    /**
     * The step that follows this one.
     */
    public TimeStep next() {
        return new TimeStep(getEndTime(), interval, index + 1, variableSource);
    }

    /**
     * This step moved by the given minutes; whole intervals move the index with it.
     */
    public TimeStep plusMinutes(long minutes) {
        int steps = interval == 0 ? 0 : (int) (minutes / interval);
        return new TimeStep(start.plusMinutes(minutes), interval, index + steps, variableSource);
    }

    public TimeStep offsetBy(long minutes) {
        return plusMinutes(minutes);
    }

    public int getIndex() { return index; }

    /** How a variable missing in this step is filled (see BasinBase.setDefaultVariableSource). */
    public SetDataMode getVariableSource() { return variableSource; }

    public TimeStep atOffset(long minutes) { return plusMinutes(minutes); }

    public TimeStep shift(long minutes) { return plusMinutes(minutes); }

    public TimeStep shiftBy(long minutes) { return plusMinutes(minutes); }

    public TimeStep shiftMinutes(long minutes) { return plusMinutes(minutes); }

    public TimeStep shifted(long minutes) { return plusMinutes(minutes); }

    public TimeStep minusMinutes(long minutes) { return plusMinutes(-minutes); }

    public TimeStep shiftedBy(long minutes) { return plusMinutes(minutes); }

    public TimeStep getNext() { return next(); }

    /**
     * The step before this one.
     */
    public TimeStep previous() {
        return new TimeStep(start.minusMinutes(interval), interval, index - 1, variableSource);
    }

    public TimeStep getPrevious() { return previous(); }

    public int getCount() { return index; }

    public int getStepCount() { return index; }

    /**
     * Minutes from midnight to the start of the step.
     */
    public int getMinuteOfDay() { return start.getHour() * 60 + start.getMinute(); }

    public int getHours() { return start.getHour(); }

    public int getMinutes() { return interval; }

    public int getDuration() { return interval; }

    public double getDurationHours() { return interval / 60.0; }

    public LocalDate getDay() { return getDate(); }

    public LocalDate getStartDate() { return getDate(); }

    public LocalDateTime getIntervalStart() { return start; }

    public LocalDateTime getIntervalEnd() { return getEndTime(); }

    /**
     * The time the step computes to (its end); the previous time is its start.
     */
    public LocalDateTime getCurrentTime() { return getEndTime(); }

    public LocalDateTime getPreviousTime() { return start; }

    public String getCurrentTimeText() { return getEndText(); }

    public String getPreviousTimeText() { return getStartText(); }

    public String getDateText() { return getLabel(); }

    public String getDateString() { return getLabel(); }

    public LocalDateTime getLocalDateTime() { return start; }

    public String getStartText() { return start.format(LABEL_FORMAT); }

    public String getEndText() { return getEndTime().format(LABEL_FORMAT); }

    public String getTimeLabel() { return getLabel(); }

    public String getTimeString() { return getLabel(); }


    public int getInterval() { return interval; }

    public int getIntervalMinutes() { return interval; }

    public LocalDateTime getStartTime() { return start; }

    public LocalDateTime getStart() { return start; }

    public LocalDateTime start() { return start; }

    public LocalDateTime getTime() { return start; }

    public LocalDateTime getDateTime() { return start; }

    public LocalDateTime getEndTime() { return start.plusMinutes(interval); }

    public LocalDateTime getEnd() { return getEndTime(); }

    public LocalDateTime end() { return getEndTime(); }

    /**
     * The calendar date on which the step starts.
     */
    public LocalDate getDate() { return start.toLocalDate(); }

    /**
     * The end time of the step as the program's messages show it.
     */
    public String getLabel() { return getEndTime().format(LABEL_FORMAT); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimeStep)) {
            return false;
        }
        TimeStep other = (TimeStep) o;
        return start.equals(other.start) && interval == other.interval && index == other.index;
    }

    @Override
    public int hashCode() {
        return (start.hashCode() * 31 + interval) * 31 + index;
    }

    @Override
    public String toString() { return getLabel(); }
}
