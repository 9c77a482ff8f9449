package hms.gui.results;

import hms.gui.HelpAware;
import hms.model.analysis.DepthAreaAnalysis;

/**
 * The stand-alone frame with a depth-area analysis summary table, opened when results are shown in
 * separate windows.
 */
public class DepthAreaSummaryFrame extends SummaryTableFrame4 implements HelpAware {

  public DepthAreaSummaryFrame(final DepthAreaAnalysis analysis) {
    super(analysis);
  }
}
