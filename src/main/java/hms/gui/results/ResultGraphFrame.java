/*
 * Shows a results graph in a frame, with a toolbar on the left and a ResultGraphPanel filling the
 * rest. The constructor passes its arguments to ReachGraphBase. createContent does all the
 * building on the Swing event thread and titles the frame from note.
 */
package hms.gui.results;

import hms.Messages;
import hms.gui.GraphOwner;
import hms.model.project.ComputeBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Frame for post-process results graph.
 *
 */
public class ResultGraphFrame extends ReachGraphBase
{
	/**
	 * @param aProject the project
	 * @param aRun the run
	 * @param aForecast the forecast
	 * @param aReservoir the reservoir
	 */
	public ResultGraphFrame(final ComputeBase aProject, final String aRun,
		final String aForecast, final String aReservoir)
	{
		super(aProject, aRun, aForecast, aReservoir);
	}


	/** Set up dialog. */
	@Override
	public void createContent()
	{
		SwingUtilities.invokeLater(() ->
		{
			setTitle(MessageFormat.format(
							Messages.getText("ResGraph_Title"),
							new Object[] { note }));

			final Container content = this.getContentPane();

			// Removing the existing children lets createContent rebuild the frame without
			// duplicating the panel or the toolbar.
			content.removeAll();
			graphPanel =
					new ResultGraphPanel(
										ResultGraphFrame.this,
										project,
										ResultGraphFrame.this.title,
										ResultGraphFrame.this.subtitle,
										ResultGraphFrame.this.note);

			content.setLayout(new BorderLayout());
			content.add(graphPanel, BorderLayout.CENTER);

			content.add(createToolBar(), BorderLayout.WEST);

			applyDefaultSize();

			// Initialize runs after the panel is added and the frame is sized, because the panel's
			// layout reads its parent's width and height.
			graphPanel.initialize();

			setVisible(true);
			getContentPane().setVisible(true);
		});
	}	// end createContent
}
