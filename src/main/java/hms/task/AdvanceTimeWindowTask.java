/*
 * Adds a time window to a gage data entry, pushing the window's end forward one data interval at a
 * time until it differs from every window the entry already holds. The setters parse date and time
 * strings into the bounds. Execute finds the entry by name and gage type in the project data
 * registry and registers the new window there. Returns 0 on success, and -1 when a bound is
 * undefined, when the entry or its current series is absent, or when anything throws, which is
 * reported.
 */
package hms.task;

import hec.heclib.util.HecTime;

import hms.ErrorProcessor;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.variant.SeriesRecord;
import hms.model.data.variant.TimeWindow;

import java.util.Optional;
import java.util.concurrent.Callable;

public class AdvanceTimeWindowTask
        implements Callable {

    private String name;
    private GageType dataSet;
    private HecTime startTime;
    private HecTime endTime;

    public AdvanceTimeWindowTask(String name, GageType dataSet) {
        this.name = name;
        this.dataSet = dataSet;
        this.startTime = new HecTime();
        this.endTime = new HecTime();
    }

    /**
     * The earlier start is kept unless both strings are non-empty; they are joined as "date, time"
     * before parsing.
     */
    public void setStartTime(String startDate, String startTime) {
        if (startDate != null && startDate.length() > 0
                && startTime != null && startTime.length() > 0) {
            this.startTime = DataUtil.parseDateTime(startDate + ", " + startTime);
        }
    }

    public void setEndTime(String endDate, String endTime) {
        if (endDate != null && endDate.length() > 0
                && endTime != null && endTime.length() > 0) {
            this.endTime = DataUtil.parseDateTime(endDate + ", " + endTime);
        }
    }

    public Integer execute() throws Exception {
        try {
            if (startTime != null && startTime.isDefined() && endTime != null && endTime.isDefined()) {
                DataEntry data = ProjectDataRegistry.getGageData().findEntry(name, dataSet);
                SeriesRecord timeSeries = Optional.ofNullable(data)
                        .map(DataEntry::getCurrentSeries)
                        .orElse(null);
                if (timeSeries == null) {
                    return -1;
                }
                // This mutates the endTime field, so a later execute starts from the advanced end.
                // With a 60-minute interval and an existing 01:00-02:00 window, the end becomes
                // 03:00, then 04:00 if that window exists too.
                while (data.getTimeWindows().contains(TimeWindow.create(startTime, endTime))) {
                    // The requested window already exists; shift its end forward by one interval.
                    endTime.addMinutes(data.getIntervalMinutes());
                }
                TimeWindow window = TimeWindow.create(startTime, endTime);
                ProjectDataRegistry.getGageData().addTimeWindow(data, window);
                return 0;
            } else {
                return -1;
            }
        } catch (Exception e) {
            ErrorProcessor.notifyError(e);
            return -1;
        }

    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
