package hms.model.data.summary;

import hec.heclib.util.HecTime;

import hms.model.basin.Sink;

/**
 * Subbasin result that adds nothing to the base series set.
 */
public class SubbasinResult
  extends BasinSeriesSet
{
  public SubbasinResult(Sink sink, HecTime start, int interval)
  {
    super(sink, start, interval);
  }
}
