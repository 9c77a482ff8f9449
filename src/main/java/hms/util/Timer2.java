/*
 * Measures elapsed wall-clock time with System.currentTimeMillis, adding each start-to-stop span
 * to a running total until reset. It reports the total as text labelled with the name given at
 * construction.
 */
package hms.util;

import hms.model.data.ProjectDataRegistry;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A class for timing algorithm and user interface events.
 *
 */
public class Timer2 {

    private final String label;
    private long startMillis;
    private long elapsedMillis;

    public Timer2(String timerLabel) {
        this.label = timerLabel;
        reset();
    }

    public void reset() {
        startMillis = 0L;
        elapsedMillis = 0L;
    }

    public void start() {
        startMillis = System.currentTimeMillis();
    }

    public void stop() {
        long stopMillis = System.currentTimeMillis();
        // Adds to the total rather than replacing it, so start/stop pairs of 40 ms and 60 ms
        // report 100 ms.
        elapsedMillis += (stopMillis - startMillis);
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    @Override
    public String toString() {
        return "Timer(" + label + ") " + elapsedMillis + " ms";
    }

    public void printIfDebug() {

        if (ProjectDataRegistry.isLoaded()) {
            System.out.println(this);
        }
    }

    public static String currentTimestamp() {
        LocalDateTime now = LocalDateTime.now();
        // The month abbreviation uses the JVM default locale, not the active locale that
        // DateFormatter uses.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("ddMMMyyyy, HH:mm:ss");
        String str = f.format(now);
        return str;
    }
}
