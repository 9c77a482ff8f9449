/*
 * Opens the output controls dialog for an ensemble analysis from a SwingWorker. doInBackground
 * blocks its worker thread until runAnalysis has built and shown the dialog on the event dispatch
 * thread. done then hides the frame's glass pane and restores its default cursor, also on that
 * thread.
 */
package hms.gui.basin;

import hms.Hms;
import hms.gui.results.outputcontrols.OutputControlsDialog;

import java.awt.Cursor;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Shows the output controls dialog on the event dispatch thread, then clears the wait cursor set by
 * EnsembleAnalysisPanel.
 */
class AnalysisWorker extends SwingWorker
{
	final EnsembleAnalysisPanel panel;

	AnalysisWorker(final EnsembleAnalysisPanel analysisPanel)
	{
		super();
		panel = analysisPanel;
	}

	protected Void runAnalysis()
	{
		final OutputControlsDialog dialog = new OutputControlsDialog(Hms.hmsFrame(), panel.ensemble);
		dialog.show();
		return null;
	}

	@Override
	protected void done()
	{
		SwingUtilities.invokeLater(() ->
		{
			Hms.hmsFrame().getGlassPane().setCursor(Cursor.getDefaultCursor());
			Hms.hmsFrame().getGlassPane().setVisible(false);
		});
	}

	@Override
	protected Object doInBackground() throws Exception
	{
		SwingUtilities.invokeAndWait(this::runAnalysis);
		return null;
	}
}
