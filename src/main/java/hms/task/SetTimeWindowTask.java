/*
 * Selects one of a gage entry's stored time windows. The string is parsed into a window, and if
 * the entry already holds an equal window, the registry's time range for that entry is set to the
 * window's start and end. Returns -1 for an empty string, a missing entry or any reported failure,
 * else 0.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.model.data.gage.DataEntry;
import hms.model.data.variant.TimeWindow;

import java.util.concurrent.Callable;

public class SetTimeWindowTask
        implements Callable {

    private final String name;
    private final GageType dataSet;
    private String timeWindow;

    public SetTimeWindowTask(String name, GageType dataSet) {
        this.name = name;
        this.dataSet = dataSet;
        this.timeWindow = "";
    }

    public void setTimeWindow(String timeWindow) {
        // Null is ignored, so the field never becomes null and execute can call isEmpty without a
        // null check.
        if (timeWindow != null) {
            this.timeWindow = timeWindow;
        }
    }

    public Integer execute() throws Exception {
        try {
            if (timeWindow.isEmpty()) {
                return -1;
            } else {
                DataEntry data = ProjectDataRegistry.getGageData().findEntry(name, dataSet);
                if (data != null) {
                    TimeWindow window = TimeWindow.parse(timeWindow);
                    // A window not already in the entry's list changes nothing, yet the task still
                    // returns 0.
                    if (data.getTimeWindows().contains(window)) {
                        ProjectDataRegistry.getGageData().updateTimeRange(name, dataSet,
                                window.getStartTime(), window.getEndTime());
                    }
                    return 0;
                } else {
                    return -1;
                }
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
