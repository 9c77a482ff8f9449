package hms.gui;

import hms.model.montecarlo.MonteCarloAnalysis;

import java.awt.Frame;

/**
 * Non-modal progress window for the compute of one uncertainty (Monte Carlo) analysis; it follows
 * the analysis runner as the run progress window does.
 */
public class MonteCarloDialog extends RunDialog {

    public MonteCarloDialog(Frame parent, MonteCarloAnalysis analysis) {
        super(parent, analysis.getName(), analysis.getTimeWindow(), analysis.getRunner());
    }

    public MonteCarloDialog(MonteCarloAnalysis analysis) {
        this(null, analysis);
    }
}
