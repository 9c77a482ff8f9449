package hms.model.blend;

import hec.heclib.util.HecTime;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**Is an abstract representation of records used to adjust a simulation to be
consistent with a historical event.
It provides the "last modified date and time" data fields which are object common to all
adjustment records.
*/
public class AdjustmentRecord {
    private Forecast run;
    private HecTime lastModified;
    private boolean autoStamp;
    /**Constructor creates a new AdjustmentRecord object for the specified run.
     * @param run The run with which this record is associated.
     */
    public AdjustmentRecord(Forecast run) {
        this.run = run;
        // The timestamp is created at the current time, so a new record counts as modified now.
        this.lastModified = new HecTime(10);
        this.lastModified.setCurrent();
        this.autoStamp = true;
    }

    public AdjustmentRecord(AdjustmentRecord source, Forecast run) {
        this.run = run;
        // The copy keeps the source's modification time rather than the time it was copied.
        this.lastModified = new HecTime(source.lastModified);
        this.autoStamp = true;
    }
    /**Returns the run with which this record is associated.
     * @return The run with which this record is associated.
     */
    protected Forecast getRun() {
        return this.run;
    }
    /**Read the common data for this record from the specified lines.
     * @param lines The parsed lines from which to read the record data.
     */
    public void readRecords(List<ParsedLine> lines) {
        // Stamping is off while reading, so setters called by subclasses during a load do not
        // overwrite the timestamp that was read.
        this.setAutoStamp(false);
        HecTime lastModifiedTime = new HecTime(0);
        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }
            if (line.key.compareToIgnoreCase("lastadjustmentmodifieddate") == 0) {
                // Empty date or time values are left unused. If neither is present, the record
                // keeps its construction-time stamp.
                if (line.value != null && line.value.length() > 0) {
                    lastModifiedTime.setDate(line.value);
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("lastadjustmentmodifiedtime") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    lastModifiedTime.setTime(line.value);
                    line.used = true;
                }
            }
        }
        if (lastModifiedTime.isDefined()) {
            this.setLastModified(FileUtil.fromFileTime(lastModifiedTime));
        }
        this.setAutoStamp(true);
    }
    /**Writes the adjustment record to the specified <code>PrintWriter</code>.
     * @param writer The <code>PrintWriter</code> in which to place the record string.
     */
    public void writeTo(PrintWriter writer) {
        if (this.getLastModified().isDefined()) {
            // The time is converted to the file's time convention before it is written, which
            // mirrors fromFileTime on reading.
            HecTime time = FileUtil.toFileTime(this.getLastModified());
            writer.println("     Last Adjustment Modified Date: " + time.date());
            writer.println("     Last Adjustment Modified Time: " + time.time());
        }
    }
    /**Provides a means for validating this record. This default implementation
     * returns 0, indicating no errors have been found.
     * @return 0, always.
     */
    public int validate() {
        return 0;
    }
    /** Sets the date and time when the record was last modified.
     * @param lastModified The date and time when the record was last modified.
     */
    protected void setLastModified(HecTime lastModified) {
        this.lastModified.set(lastModified);
    }
    /** Sets the date and time when the record was last modified to now.
     */
    protected void updateTimestamp() {
        if (!this.autoStamp) {
            return;
        }
        this.lastModified.setCurrent();
    }
    /** Returns the date and time when the record was last modified.
     * @return The date and time when the record was last modified.
     */
    public HecTime getLastModified() {
        // Returns a copy, so callers cannot change the stored timestamp.
        return new HecTime(this.lastModified);
    }

    protected void setAutoStamp(boolean autoStamp) {
        this.autoStamp = autoStamp;
    }
}
