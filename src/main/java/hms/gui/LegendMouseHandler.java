package hms.gui;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectObserver;

import javax.swing.SwingUtilities;

/**
 * While the progress dialog shows, closes it when the project it computes for is closed.
 */
class LegendMouseHandler extends ProjectObserver
{
	private ProgressDialog dialog;

	LegendMouseHandler(ProgressDialog dialog, Object owner)
	{
		super(Hms.hmsEngine());
		this.dialog = dialog;
	}

	void releaseReferences()
	{
		detach();
		dialog = null;
	}

	@Override
	public void onProjectClosing(Project project)
	{
		final ProgressDialog d = dialog;
		if (d != null)
		{
			SwingUtilities.invokeLater(d::closeDialog);
		}
	}
}
