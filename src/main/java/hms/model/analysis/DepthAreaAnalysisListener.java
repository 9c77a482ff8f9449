package hms.model.analysis;

import hec.heclib.util.HecTime;
import hms.model.project.ComputeListener;
import hms.model.project.OutputControlMode;

import java.util.TimeZone;

/**
 * Listener for changes to one Depth-Area Analysis. Every callback does nothing by default;
 * subclasses override only the events they need.
 */
public class DepthAreaAnalysisListener extends ComputeListener {

  public DepthAreaAnalysisListener(DepthAreaAnalysis analysis) {
    super(analysis);
  }

  public void dssFileChanged(String fileName) {}
  public void analysisPointAdded(AnalysisPoint point) {}
  public void analysisPointRemoved(AnalysisPoint point) {}
  public void basinModelChanged(String basinName) {}
  public void metModelChanged(String metName) {}
  public void startTimeChanged(HecTime time) {}
  public void endTimeChanged(HecTime time) {}
  public void timeIntervalChanged(int interval) {}
  public void timeZoneChanged(TimeZone zone) {}
  public void outputTypeChanged(OutputControlMode type) {}
}
