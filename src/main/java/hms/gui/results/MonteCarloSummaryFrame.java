package hms.gui.results;

import hms.model.data.summary.StatisticType;
import hms.model.montecarlo.Element2;
import hms.model.montecarlo.MonteCarloAnalysis;

/**
 * The stand-alone frame with the summary table of one statistic of an uncertainty analysis
 * element, opened when results are shown in separate windows.
 */
public class MonteCarloSummaryFrame extends SummaryTableFrame5
{
	public MonteCarloSummaryFrame(final MonteCarloAnalysis model, final Element2 titleSource, final StatisticType tableData)
	{
		super(model, titleSource, tableData);
	}
}
