/*
 * Summary record for one subbasin, filled by SubbasinElement.getStatistics. Each statistic is a
 * mutable HecDouble or HecTime that starts unset and is changed in place with set. The second
 * group of fields are aliases that hold the same objects as other fields, so a set made through
 * either name shows through both.
 */
package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

public class SubbasinResults extends TimeSeriesBuffer {

  public HecDouble precipVolume = new HecDouble();
  public HecDouble precipTotal = new HecDouble();
  public HecDouble lwassVolume = new HecDouble();
  public HecDouble lwassTotal = new HecDouble();
  public HecDouble excessVolume = new HecDouble();
  public HecDouble excessTotal = new HecDouble();
  public HecDouble lossVolume = new HecDouble();
  public HecDouble lossTotal = new HecDouble();
  public HecDouble directFlowVolume = new HecDouble();
  public HecDouble directFlowDepth = new HecDouble();
  public HecDouble baseflowVolume = new HecDouble();
  public HecDouble baseflowDepth = new HecDouble();
  /**
   * The SWE and moisture-deficit fields are created in the constructor, which then points peakSwe
   * and peakSweTime at them.
   */
  public HecDouble sweMaximum;
  public HecTime sweMaximumTime;
  public HecDouble moistureDeficitMaximum;
  public HecTime moistureDeficitMaximumTime;
  public HecDouble inflowMaximum = new HecDouble();
  public HecTime inflowMaximumTime = new HecTime();
  public HecDouble inflowVolume = new HecDouble();
  public HecDouble inflowDepth = new HecDouble();

  /** The names the subbasin summary reads: the same objects as the fields named beside them. */
  public HecDouble peakDischarge = peakOutflow;
  public HecTime peakDischargeTime = peakTime;
  public HecDouble dischargeDepth = outflowDepth;
  public HecDouble dischargeVolume = outflowVolume;
  /**
   * Field initializers run in declaration order after the superclass constructor, so each aliased
   * field, including the superclass's peakOutflow, peakTime, outflowDepth and outflowVolume, is
   * already assigned when it is read here.
   */
  public HecDouble precipDepth = precipTotal;
  public HecDouble lossDepth = lossTotal;
  public HecDouble excessDepth = excessTotal;
  public HecDouble runoffDepth = directFlowDepth;
  public HecDouble runoffVolume = directFlowVolume;
  public HecDouble peakSwe;
  public HecTime peakSweTime;

  public SubbasinResults() {
    sweMaximum = new HecDouble();
    sweMaximumTime = new HecTime(1);
    moistureDeficitMaximum = new HecDouble();
    moistureDeficitMaximumTime = new HecTime(1);
    peakSwe = sweMaximum;
    peakSweTime = sweMaximumTime;
  }
}
