/*
 * Holds one time-series reference as a series type plus a qualifier string, and reads and writes
 * it as key/value text. parse takes the series kind from the key and splits the value at commas;
 * write emits an indented "KIND:text,qualifier" line.
 */
package hms.results;

import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeSeriesSpec {
    private SeriesType series = null;
    private String qualifier = null;

    public TimeSeriesSpec() {}
    public TimeSeriesSpec(SeriesType series, String qualifier) {
        this.series = series;
        this.qualifier = qualifier;
    }

    public TimeSeriesSpec(TimeSeriesSpec s) {
        series = s.series;
        qualifier = s.qualifier;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public SeriesType getSeries() {
        return series;
    }

    public void setSeries(SeriesType series) {
        this.series = series;
    }

    public void write(PrintWriter writer) {
        writer.println("               " + series.getKind().name() +
                ":" + series.getText() + "," + qualifier);
    }

    public boolean parse(String key, String value) {
        boolean result = false;
        String[] parts = value.split(",");
        // Only exactly two parts are accepted: "A,B" sets text A and qualifier B, while "A" or
        // "A,B,C" logs a warning and leaves both fields untouched.
        if(parts.length == 2) {
            // The key is upper-cased before valueOf, so "outflow" matches OUTFLOW; a name with no
            // matching constant throws IllegalArgumentException.
            this.series = SeriesType.forKind(SeriesKind.valueOf(key.toUpperCase()));
            series.setText(parts[0]);
            this.qualifier = parts[1];
            result = true;
        }
        else {
            Logger.getLogger(TimeSeriesSpec.class.getName()).log(Level.WARNING, () -> "Incorrect number of parts for time series: + " + value);
        }
        return result;
    }
}
