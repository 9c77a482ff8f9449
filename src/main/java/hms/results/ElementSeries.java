/*
 * Holds the output series recorded for one named element as TimeSeriesSpec entries, each found by
 * its SeriesType. An entry's qualifier carries its interval text, and a repeated type updates the
 * existing entry instead of adding a second one.
 */
package hms.results;

import hms.model.data.SeriesType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ElementSeries {
    private final String elementName;
    private final List<TimeSeriesSpec> entries;

    public ElementSeries(String elementName) {
        this.entries = new ArrayList<>();
        this.elementName = elementName;
    }

    /**
     * Builds a new list and a new TimeSeriesSpec from each source entry, so a later add or remove
     * on the copy leaves the source list as it was.
     */
    public ElementSeries(ElementSeries toCopy) {
        this.entries = new ArrayList<>();
        this.elementName = toCopy.elementName;
        for (TimeSeriesSpec spec : toCopy.entries) {
            this.entries.add(new TimeSeriesSpec(spec));
        }
    }

    public boolean containsSeries(SeriesType type) {
        return this.findEntry(type) != null;
    }

    /**
     * A linear scan that returns the first entry with an equal type. A null type never matches, so
     * it yields null.
     */
    public TimeSeriesSpec findEntry(SeriesType type) {
        TimeSeriesSpec found = null;
        for (TimeSeriesSpec entry : this.entries) {
            if (type != null && type.equals(entry.getSeries())) {
                found = entry;
                break;
            }
        }

        return found;
    }

    public String getValue(SeriesType type) {
        String text = null;
        TimeSeriesSpec entry = this.findEntry(type);
        if (entry != null) {
            text = entry.getQualifier();
        }

        return text;
    }

    /**
     * Only the qualifier of an existing entry is replaced. For example, adding the same type twice
     * keeps one entry holding the second qualifier.
     */
    public void addOrMerge(TimeSeriesSpec newEntry) {
        TimeSeriesSpec existingEntry = this.findEntry(newEntry.getSeries());
        if (existingEntry == null) {
            this.entries.add(newEntry);
        } else {
            existingEntry.setQualifier(newEntry.getQualifier());
        }

    }

    public void removeEntry(SeriesType type) {
        TimeSeriesSpec match = this.findEntry(type);
        if (match != null) {
            this.entries.remove(match);
        }

    }

    public void write(PrintWriter writer) {
        for (TimeSeriesSpec spec : entries) {
            spec.write(writer);
        }
    }

    /**
     * An entry is kept only when parse accepts the key and value pair. Rejected lines are dropped
     * without an error.
     */
    public void addParsed(String key, String value) {
        TimeSeriesSpec entry = new TimeSeriesSpec();
        if (entry.parse(key, value)) {
            this.entries.add(entry);
        }
    }
}
