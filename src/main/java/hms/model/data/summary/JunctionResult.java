/*
 * A base basin series set built from a junction element, start and interval, with nothing added.
 */
package hms.model.data.summary;

import hec.heclib.util.HecTime;

import hms.model.basin.JunctionElement;

public class JunctionResult
  extends BasinSeriesSet
{
  public JunctionResult(JunctionElement junction, HecTime start, int interval)
  {
    super(junction, start, interval);
  }
}
