package hms.model.data;

import hec.heclib.util.HecTime;

import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Tracks the last modified date and time of an object.
 */
public class TimestampTracker {

    private final HecTime lastModified;
    private boolean autoTimestamp;
    
    private final List<TimestampListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Creates a new {@link TimestampTracker} for the current time.
     */
    public TimestampTracker() {
        // Starts at the current time, so a freshly created object counts as modified now.
        lastModified = new HecTime(10);
        lastModified.setCurrent();
        autoTimestamp = true;
    }

    /**
     * Creates a new {@link TimestampTracker} with the same last modified time.
     * @param other the tracker to clone.
     */
    public TimestampTracker(TimestampTracker other) {
        // The copy gets its own HecTime, so later updates on either tracker leave the other's time
        // alone. Listeners are not copied.
        lastModified = new HecTime(other.lastModified);
        // Auto-updating is always re-enabled on a copy, even if the source had it turned off.
        autoTimestamp = true;
    }

    /**
     * Guards the timestamp from automatically updating.
     * @param autoTimestamp False to prevent updating the last modified time, true otherwise.
     */
    protected void setAutoTimestamp(boolean autoTimestamp) {
        this.autoTimestamp = autoTimestamp;
    }

    /**
     * Prints the last modified timestamp in the project file format.
     * @param writer The writer that receives the data.
     */
    protected void printLastModified(PrintWriter writer) {
        HecTime lastModified = getLastModified();
        // Nothing is written for an undefined time, so a file saved without one loads back
        // undefined.
        if (!lastModified.isDefined()) {
            return; // No timestamp available. Skip printing.
        }

        // The time is converted to the stored form before it is written. Loading undoes this with
        // FileUtil.fromStoredTime.
        HecTime t = FileUtil.toStoredTime(lastModified);
        writer.println("     Last Modified Date: " + t.date());
        writer.println("     Last Modified Time: " + t.time());
    }

    /**
     * Parses the timestamp lines in the project file format into this timestamp.
     * @param contents The contents of the parsed file.
     */
    protected void loadLastModified(List<ParsedLine> contents) {
        // This starts undefined. It becomes defined only if the contents supply a date or time.
        HecTime lastModified = new HecTime(0);

        for (ParsedLine line : contents) {
            // Date and time may appear on separate lines in any order. If a key repeats, the last
            // value wins.
            String date = line.claimValue("LastModifiedDate");
            if (date != null) lastModified.setDate(date);

            String time = line.claimValue("LastModifiedTime");
            if (time != null) lastModified.setTime(time);
        }

        // When no timestamp lines are found, the existing time is kept.
        if (lastModified.isDefined()) {
            setLastModified(FileUtil.fromStoredTime(lastModified));
        }
    }

    /**
     * Returns a copy of the last modified time.
     * @return The last modified time.
     */
    public HecTime getLastModified() {
        // A copy is returned, so callers cannot change the tracked time through the returned
        // object.
        return new HecTime(lastModified);
    }

    /**
     * Adds a new listener in a thread safe way.
     * @param listener The listener to add.
     */
    public void addListener(TimestampListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener in a thread safe way.
     * @param listener The listener to remove.
     */
    public void removeListener(TimestampListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a copy of the current list of listeners.
     * @return A copy to prevent changes made by a listeners.
     */
    protected List<TimestampListener> getListeners() {
        // Iterating over a snapshot lets a listener remove itself during a callback without
        // affecting this pass.
        return new ArrayList<>(listeners);
    }

    // Other names the data classes use for the members above.

    protected List<TimestampListener> getViews() {
        return getListeners();
    }

    protected void writeBaseProperties(PrintWriter writer) {
        printLastModified(writer);
    }

    protected void parseCommonProperties(List<ParsedLine> contents) {
        loadLastModified(contents);
    }

    public HecTime getModifiedTime() {
        return getLastModified();
    }

    public HecTime getLastModifiedTime() {
        return getLastModified();
    }

    protected void setNotificationsEnabled(boolean enabled) {
        setAutoTimestamp(enabled);
    }

    protected void setEventsEnabled(boolean enabled) {
        setAutoTimestamp(enabled);
    }

    /**
     * The tracker's modified state is its timestamp: true stamps the current time and informs the
     * listeners; false leaves the time as it stands.
     */
    public void setModified(boolean modified) {
        if (modified) {
            notifyModified();
        }
    }

    /**
     * Detaches all listeners during cleanup.
     */
    public void detachListeners() {
        // Each detach call removes its listener through removeListener. The clear afterwards
        // catches any listener that stays registered.
        forEachListener(TimestampListener::detach);
        listeners.clear();
    }

    /**
     * Updates the last modified time and informs all listeners.
     */
    public void notifyModified() {
        // While auto-timestamping is off, modifications neither change the time nor notify
        // listeners.
        if (!autoTimestamp) return;
        lastModified.setCurrent();
        // Listeners receive the live tracked instance, not a copy.
        forEachListener(l -> l.onModified(lastModified));
    }

    /**
     * Overrides the last modified time.
     * @param time The time to store.
     */
    protected void setLastModified(HecTime time) {
        lastModified.set(time);
    }

    /**
     * Performs a repetitive task on every listener.
     * @param action The method to call for each listener.
     */
    private void forEachListener(Consumer<TimestampListener> action) {
        getListeners().forEach(action);
    }

}
