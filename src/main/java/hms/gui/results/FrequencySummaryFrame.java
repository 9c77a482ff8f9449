package hms.gui.results;

import hms.model.frequency.FrequencyAnalysis;

/**
 * The stand-alone frame with a frequency analysis summary table, opened when results are shown in
 * separate windows.
 */
public class FrequencySummaryFrame extends SummaryTableFrame3 {

	public FrequencySummaryFrame(FrequencyAnalysis model) {
		super(model);
	}
}
