/*
 * Shows a results summary table in a frame. buildContent builds it on the Swing event thread and
 * titles the frame from tableId.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Post-process results frame
 *
 */
public class ResultSummaryFrame extends SummaryFrame2
{
	public ResultSummaryFrame(final ComputeBase aProject, final String aRun,
		final String aForecast, final String aReservoir)
	{
		super(aProject, aRun, aForecast, aReservoir);
	}

	/**
	 * Set up summary table.
	 */
	@Override
	public void buildContent()
	{
		SwingUtilities.invokeLater(() ->
		{
			setTitle(MessageFormat.format(Messages.getText("ResSum_Title"),
							new Object[] { tableId }));

			final Container content = getContentPane();

			content.removeAll();

			// The local content names the content pane and hides the field of the same name. The
			// field is therefore assigned through ResultSummaryFrame.this, while the add call
			// below uses the pane.
			ResultSummaryFrame.this.content = new SummaryPanel4(ResultSummaryFrame.this,
																	project,
																	label,
																	keyName,
																	tableId);
			content.add(ResultSummaryFrame.this.content);

			packAtLeastWidth();
			setVisible(true);
			getContentPane().setVisible(true);
		});
	}
}
