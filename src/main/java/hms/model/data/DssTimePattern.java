/*
 * Extends HecTimePattern with lazy reading of its values from DSS and a write that replaces the
 * stored record. getValues reads the record at pathname() once and caches the array when the read
 * succeeds. write deletes that record, then writes the given values as an instantaneous series
 * whose times step from 0 by the interval, and caches the array.
 */
package hms.model.data;

import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecTimePattern;
import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

import java.util.logging.Logger;

public class DssTimePattern extends HecTimePattern {

  private static final Logger LOGGER = Logger.getLogger(DssTimePattern.class.getName());

  private double[] values;

  public double[] getValues() {
    if (values == null) {
      TimeSeriesContainer container = new TimeSeriesContainer();
      container.fullName = pathname();
      // A nonzero read status leaves values null, so the next call tries again.
      if (read(container, true) == 0) {
        values = container.values;
      }
    }
    return values;
  }

  public String DSSFileName() {
    return super.DSSFileName(false);
  }

  public int write(int interval, double[] values) {
    // Empty input writes nothing, returns 0, and leaves both the stored record and the cache
    // unchanged.
    if (values.length == 0) {
      return 0;
    }

    // delete
    {
      // Deleting first means the write replaces the old record rather than merging with it.
      HecDSSUtilities dssUtilities = new HecDSSUtilities();
      dssUtilities.setDSSFileName(DSSFileName());
      dssUtilities.delete(pathname());
      dssUtilities.done();
    }

    // write
    int status;
    {
      HecTimeSeries dssTimeSeries = new HecTimeSeries();
      dssTimeSeries.setDSSFileName(_fileData.dssFileName());

      TimeSeriesContainer container = new TimeSeriesContainer();
      int len = values.length;
      // Times are offsets from 0: an interval of 15 with 4 values gives 0, 15, 30 and 45, so the
      // end time is 45.
      int[] times = new int[len];
      times[0] = 0;
      for (int i = 1; i < len; i++) {
        times[i] = times[i - 1] + interval;
      }
      container.fullName = pathname();
      container.interval = interval;
      container.times = times;
      container.values = values;
      container.startTime = (times[0]);
      container.endTime = (times[len - 1]);
      container.numberValues = (len);
      container.units = units();
      container.type = ("INST-VAL");
      // Values are stored as doubles only for file version 7 or later.
      container.storedAsdoubles = (dssTimeSeries.getDssFileVersion() >= 7);
      status = dssTimeSeries.write(container);
      if (status != 0) {
        LOGGER.warning(() -> "Non-zero DSS status: " + status);
      }

      // The cache takes the caller's array even when the status is nonzero.
      this.values = values;
      dssTimeSeries.done();
    }

    return status;
  }
}
