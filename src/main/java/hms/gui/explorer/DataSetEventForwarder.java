/*
 * Turns gage data set events into tasks queued on the Swing event thread: add, remove, rename, and
 * two kinds of time window change. Names and types are read on the calling thread. Windows, start
 * and end times, and the data set itself are handed over unchanged, for the task to use later on
 * the event thread. No explorer reference is held, so detach has nothing of its own to clear.
 */
package hms.gui.explorer;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.variant.TimeWindow;

import hec.heclib.util.HecTime;

import javax.swing.SwingUtilities;

class DataSetEventForwarder extends GageChangeEvent {

  DataSetEventForwarder(DataSource2 source) {
    super(source);
  }

  @Override
  public void detach() {
    super.detach();
  }

  @Override
  public void onAdded(DataEntry dataSet) {
    try {
      // Name and gage type are read before queueing. A null data set throws here and the event is
      // dropped.
      SwingUtilities.invokeLater(new GageNodeAdder(dataSet.getName(), dataSet.getGageType()));
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onRemoved(DataEntry dataSet) {
    try {
      SwingUtilities
        .invokeLater(new RemoveTimeSeriesNodeTask(dataSet.getName(), dataSet.getGageType()));
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onRenamed(String oldKey, DataEntry dataSet) {
    try {
      // The old key comes first, so the task can find the node built under the previous name.
      SwingUtilities
        .invokeLater(new GageNodeRefresher(oldKey, dataSet.getName(), dataSet.getGageType()));
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onWindowChanged(DataEntry dataSet, TimeWindow window,
    TimeWindow variantWindow) {
    try {
      // The data set and both windows are passed as objects rather than copied values, so the task
      // sees their state at the time it runs.
      SwingUtilities.invokeLater(new TimeWindowNodeRefresher(dataSet, window, variantWindow));
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onTimeRangeChanged(DataEntry dataSet, HecTime start,
    HecTime end) {
    try {
      SwingUtilities.invokeLater(new TimeWindowNodeAdder(dataSet, start, end));
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onTimeRangeUpdated(DataEntry dataSet, HecTime start,
    HecTime end) {
    try {
      SwingUtilities.invokeLater(new RemoveTimeWindowNodeTask(dataSet, start, end));
    } catch (NullPointerException e) {
    }
  }
}
