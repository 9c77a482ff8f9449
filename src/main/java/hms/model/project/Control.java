package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelBase;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds a run's time settings: start, end, interval in minutes, and time zone. Ordering is by
 * name.
 */
public class Control extends ModelBase implements Comparable {
  /**
   * Starting time.
   */
  private HecTime startTime;

  /**
   * When to stop.
   */
  private HecTime endTime;

  /**
   * Minutes between records.
   */
  private int interval;

  /**
   * Time zone object for the setting.
   */
  private TimeZone timeZone;

  /**
   * The name of the corresponding control file on disk.
   */
  private String fileName;


  /**
   * Basic constructor. Creates a new control configuration by name. By default the interval is 0.
   * 
   * @param s the name
   */
  public Control(final String s) {
    super(s);

    startTime = new HecTime();
    endTime = new HecTime();
    // Because the interval starts at 0, the first setInterval call does not stop runs. Only a
    // change from a positive interval does.
    interval = 0;
  }


  /**
   * Constructor which sets Timezone information.
   * 
   * @param s name of the object
   * @param aTimeZone Timezone info
   */
  public Control(final String s, final TimeZone aTimeZone) {
    this(s);

    if (aTimeZone != null) {
      // Cloned so that later changes to the caller's TimeZone do not reach this control.
      this.timeZone = (TimeZone) aTimeZone.clone();
    }
  }


  /**
   * Creates a new Control which is a deep copy of the other. After the copy, the two are entirely
   * separate objects.
   * 
   * @param c original object
   */
  public Control(final Control c) {
    super(c);

    if (c.getTimeZone() != null) {
      this.timeZone = (TimeZone) c.getTimeZone().clone();
    }

    startTime = new HecTime(); // Do not share HecTime objects.
    startTime.set(c.startTime);

    endTime = new HecTime(); // Do not share HecTime objects.
    endTime.set(c.endTime);

    interval = c.interval;
    this.fileName = c.getFileName();
  }


  public int compareByName(final Control control) {
    String name1 = this.name();
    String name2 = control.name();
    // The collator gives locale-aware name ordering instead of the raw String.compareTo order.
    return hms.model.data.DataUtil.getCollator().compare(name1, name2);
  }


  public static Control readFromFile(final String filename) {
    Control control = null;
    File file = new File(filename);
    BufferedReader bis = null;
    try {
      bis = new BufferedReader(new FileReader(file));
    } catch (FileNotFoundException exc) {
      // A missing file yields null rather than an exception.
      return control;
    }

    List records = new ArrayList(10);
    FileUtil.readRecords(bis, records, false, false);
    String controlName = null;
    String des = null;
    // Only the Control and Description records are read here. The remaining settings are applied
    // by the ControlFileLoader below.
    for (Iterator I = records.iterator(); I.hasNext();) {
      ParsedLine p = (ParsedLine) I.next();
      if (p.key.equalsIgnoreCase("Control")) {
        controlName = p.value;
      } else if (p.key.equalsIgnoreCase("Description")) {
        des = p.value;
      }
      // The loop stops once both keys are found. A repeated Control record before Description
      // overwrites the earlier one.
      if ((controlName != null) && (des != null)) {
        break;
      }
    }

    if (des == null) {
      des = "";
    }

    try {
      bis.close();
    } catch (IOException exc) {
    }
    // controlName stays null when the file has no Control record.
    control = new Control(controlName);
    control.setDescription(des);
    control.setFileName(file.getName());
    hms.util.ControlFileLoader cfl = new hms.util.ControlFileLoader();
    int rc = cfl.loadControl(file.getAbsolutePath(), control);
    // A negative return code means loading failed, and the method then returns null. A
    // NullPointerException during release is swallowed.
    if (rc < 0) {
      try {
        control.releaseReferences();
        control = null;
      } catch (NullPointerException exc) {
      }
    }

    return control;
  }


  /**
   * Sets the starting time.
   * 
   * @param v start time
   */
  public void setStartTime(final HecTime v) {
    // Equal values return early, so the model is not marked modified and no event fires.
    if (this.startTime.equalTo(v)) {
      return;
    }

    this.startTime.set(v);
    fireStartTimeChanged();
  }


  /**
   * Sets start time via string entry.
   * 
   * @param v start time
   */
  public void setStartTimeString(final String v) {
    // Compares only the time-of-day text, ignoring case.
    if (this.startTime.time().compareToIgnoreCase(v) == 0) {
      return;
    }

    this.startTime.setTime(v);
    fireStartTimeChanged();
  }


  /**
   * Sets the start date string.
   * 
   * @param v date string
   */
  public void setStartDate(final String v) {
    // Only the day is compared.
    HecTime testDate = new HecTime(this.startTime);
    // testDate keeps the current time of day, so the julian comparison below decides only whether
    // the day changed.
    testDate.set(v);
    if (this.startTime.julian() == testDate.julian()) {
      return;
    }

    this.startTime.setDate(v);
    fireStartTimeChanged();
  }


  /**
   * Sets ending time.
   * 
   * @param v ending time
   */
  public void setEndTime(final HecTime v) {
    if (this.endTime.equalTo(v)) {
      return;
    }

    this.endTime.set(v);
    fireEndTimeChanged();
  }


  /**
   * Sets end time via string entry.
   * 
   * @param v ending time
   */
  public void setEndTimeString(final String v) {
    if (this.endTime.time().compareToIgnoreCase(v) == 0) {
      return;
    }

    this.endTime.setTime(v);
    fireEndTimeChanged();
  }


  /**
   * Sets the end date string.
   * 
   * @param v date string
   */
  public void setEndDate(final String v) {
    // Only the day is compared.
    HecTime testDate = new HecTime(this.endTime);
    testDate.set(v);
    if (this.endTime.julian() == testDate.julian()) {
      return;
    }

    this.endTime.setDate(v);
    fireEndTimeChanged();
  }


  /**
   * Sets minutes between records. Runs using this control are stopped if an interval was already
   * set.
   * 
   * @param count minutes between records
   */
  public void setInterval(final int count) {
    if (this.interval == count) {
      return;
    }

    if (this.interval > 0) {
      // Runs are stopped while the old interval is still in place. Changing from 0 stops nothing.
      stopRuns();
    }
    this.interval = count;
    fireIntervalChanged();
  }


  /**
   * Sets the object's time zone.
   * 
   * @param aTimeZone the new time zone setup
   */
  public synchronized void setTimeZone(final TimeZone aTimeZone) {
    // Do nothing if the new setting is effectively the value already set.
    if ((this.timeZone) != null && (this.timeZone.equals(aTimeZone))) {
      // When the held zone is null, the new zone is always stored and the event fires, even if the
      // new zone is also null.
      return;
    }

    this.timeZone = aTimeZone;
    fireTimeZoneChanged(this.timeZone);
  }


  /**
   * Returns the starting time.
   * 
   * @return start time
   */
  public synchronized HecTime getStartTime() {
    // Returns the live instance. Mutating it bypasses setStartTime and its change event.
    return this.startTime;
  }


  /**
   * Returns the ending time.
   * 
   * @return ending time
   */
  public synchronized HecTime getEndTime() {
    // Returns the live instance. Mutating it bypasses setEndTime and its change event.
    return this.endTime;
  }


  /**
   * Returns minutes between records.
   * 
   * @return time interval
   */
  public synchronized int getInterval() {
    return this.interval;
  }


  /**
   * Returns the time zone object associated with the modeling parameters.
   * 
   * @return same Timezone
   */
  public synchronized TimeZone getTimeZone() {
    return this.timeZone;
  }


  @Override
  public HecTime getLastComponentModifiedTime() {
    // Always a new, undefined time.
    return new HecTime();
  }


  @Override
  public HecTime getLastDependentModifiedTime() {
    return new HecTime();
  }


  public void setFileName(final String name) {
    this.fileName = name;
  }


  public String getFileName() {
    return fileName;
  }

  /** The control file by its full path; the control keeps the file's name. */
  public void setFilePath(final String path) {
    setFileName(new java.io.File(path).getName());
  }

  public void setTimeInterval(final int count) {
    setInterval(count);
  }

  public void setTimeIntervalinMinutes(final int minutes) {
    setInterval(minutes);
  }

  public int getTimeInterval() {
    return getInterval();
  }

  public static Control load(final String filename) {
    return readFromFile(filename);
  }


  public int saveToFile(final String filename) {
    if (!savePermitted()) {
      // When saving is not permitted, a warning is posted but the method returns 0, the same as
      // success.
      ErrorProcessor.notifyError(10215, null,
          ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return 0;
    }
    File file = new File(filename);
    if (!file.exists()) {
      try {
        // A failure here is ignored because the canWrite check below then reports it and returns
        // -1.
        file.createNewFile();
      } catch (IOException exc) {
      }
    }
    if (!file.canWrite()) {
      Object[] args = new Object[1];
      args[0] = filename;
      ErrorProcessor.notifyError(10953, args,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      return -1;
    }
    PrintWriter pw = null;
    try {
      pw = new PrintWriter(new FileWriter(file));
      pw.println("Control: " + this.name);
      // An empty description is not written.
      if (this.description.length() > 0) {
        pw.println("     Description: " + this.description);
      }
      super.saveValues(pw);
      pw.println("     Version: " + hms.HmsVersion.getVersion(3));
      TimeZone tz = getTimeZone();
      // The time zone lines are written only when a zone is set.
      if (tz != null) {
        pw.println("     Time Zone ID: " + tz.getID());
        pw.println("     Time Zone GMT Offset: " + tz.getRawOffset());
      }
      if (this.startTime.isDefined()) {
        pw.println("     Start Date: " + this.startTime.date());
        pw.println("     Start Time: " + this.startTime.time());
      }
      if (this.endTime.isDefined()) {
        pw.println("     End Date: " + this.endTime.date());
        pw.println("     End Time: " + this.endTime.time());
      }
      // Integer.MIN_VALUE marks an unset interval. The default of 0 is still written.
      if (this.interval != Integer.MIN_VALUE) {
        pw.println("     Time Interval: " + this.interval);
      }
      pw.println("End:");
    } catch (IOException exc) {
      System.out.println("File IO Exception: " + filename);
      System.out.println(exc.getMessage());
      exc.printStackTrace();
      Object[] args = new Object[1];
      args[0] = filename;
      ErrorProcessor.notifyError(10954, args, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      return -1;
    } finally {
      if (pw != null) {
        // PrintWriter does not throw on write errors, so the catch above covers opening the
        // FileWriter.
        pw.close();
      }
    }
    return 0;
  }


  /**
   * Stops all the runs associated with this control
   */
  private void stopRuns() {
    for (RunProject r : ProjectDataRegistry.getProject().getRunManager().getRuns()) {
      // Runs are matched to this control by name, ignoring case.
      if (this.name.compareToIgnoreCase(r.getControlName()) == 0) {
        r.deleteRunRecords();
      }
    }
  }


  /**
   * A new start time has been set. Marks the model as modified and alerts listeners via
   * <code>onStartTime</code> with a copy of the value.
   */
  protected void fireStartTimeChanged() {
    // The model is marked modified before any listener is called.
    modelModified();
    List v = null;
    synchronized (this.observers) {
      // Observers are copied under the lock, and those that are not ControlFileListener are
      // skipped by the ClassCastException catch.
      v = new ArrayList(this.observers);
    }
    // One copy is shared by all listeners. None can change startTime, but one can alter the value
    // the next listener sees.
    HecTime w = new HecTime(this.startTime);
    Iterator iter = v.iterator();
    while (iter.hasNext()) {
      try {
        ControlFileListener l = (ControlFileListener) iter.next();
        l.onStartTime(w);
      } catch (ClassCastException e) {
        ;
      }
    }
  }


  /**
   * A new end time has been set. Marks the model as modified and alerts listeners via
   * <code>onEndTime</code> with a copy of the value.
   */
  protected void fireEndTimeChanged() {
    modelModified();
    List v = null;
    synchronized (this.observers) {
      v = new ArrayList(this.observers);
    }
    // One copy is shared by all listeners. None can change endTime, but one can alter the value
    // the next listener sees.
    HecTime w = new HecTime(this.endTime);
    Iterator iter = v.iterator();
    while (iter.hasNext()) {
      try {
        ControlFileListener l = (ControlFileListener) iter.next();
        l.onEndTime(w);
      } catch (ClassCastException e) {
        ;
      }
    }
  }


  /**
   * Minutes between records has been changed. Marks the model as modified and alerts listeners via
   * <code>onCountChanged</code>.
   */
  protected void fireIntervalChanged() {
    modelModified();
    List v = null;
    synchronized (this.observers) {
      v = new ArrayList(this.observers);
    }
    Iterator iter = v.iterator();
    while (iter.hasNext()) {
      try {
        ControlFileListener l = (ControlFileListener) iter.next();
        // Reads the field at call time, so every listener gets the interval as it stands after the
        // set.
        l.onCountChanged(this.interval);
      } catch (ClassCastException e) {
        ;
      }
    }
  }


  /**
   * Time zone has been changed. Marks the model as modified and alerts listeners via
   * <code>onTimeZone</code>.
   * 
   * @param timeZone new time zone info
   */
  private void fireTimeZoneChanged(final TimeZone timeZone) {
    modelModified();
    List v = null;
    synchronized (this.observers) {
      v = new ArrayList(this.observers);
    }
    Iterator iter = v.iterator();
    while (iter.hasNext()) {
      try {
        ControlFileListener l = (ControlFileListener) iter.next();
        l.onTimeZone(timeZone);
      } catch (ClassCastException e) {
        ;
      }
    }
  }


  /**
   * Time window based on the control range.
   * 
   * @return time bracket
   */
  public TimeWindow createTimeWindow() {
    final TimeWindow iC = new TimeWindow(this.getStartTime(), this.getEndTime(), this.getInterval());
    iC.setTimeZone(this.getTimeZone());
    return iC;
  }


  /**
   * Compare By name
   * 
   */
  @Override
  public int compareTo(final Object o) {
    // Throws ClassCastException when o is not a Control.
    return compareByName((Control) o);
  }
}
