package hms.model.data.summary;

import hec.heclib.util.HecTime;

import hms.model.basin.SourceBasin;

/**
 * Sink result that adds nothing to the base series set.
 */
public class SinkResult
  extends BasinSeriesSet
{
  public SinkResult(SourceBasin sourceBasin, HecTime start, int interval)
  {
    super(sourceBasin, start, interval);
  }
}
