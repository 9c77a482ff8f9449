/*
 * Shows a results graph in a window that holds a single ResultGraphPanel. The constructor only
 * passes its four strings to BaseResultFrame, and initContents builds everything later on the
 * Swing event thread.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Post-process graph results dialog.
 *
 * Contrast with ResultGraphFrame.
 */
public class ResultGraphDialog extends BaseResultFrame
{
	public ResultGraphDialog(final ComputeBase project,
		final String run, final String forecast, final String reservoir)
	{
		super(project, run, forecast, reservoir);
	}

	/**
	 * Set up dialog.
	 */
	@Override
	public void initContents()
	{
		SwingUtilities.invokeLater(() ->
		{
			setTitle(MessageFormat.format
							(
								Messages.getText("ResGraph_Title"),
								new Object[] { description }));

			final Container content = getContentPane();

			// Clearing first lets a second call replace the old panel instead of adding another
			// one beside it.
			content.removeAll();

			panel = new ResultGraphPanel(
										ResultGraphDialog.this,
										ResultGraphDialog.this.project,
										ResultGraphDialog.this.name,
										ResultGraphDialog.this.shortName,
										ResultGraphDialog.this.description);

			content.setLayout(new BorderLayout());
			content.add(panel, BorderLayout.CENTER);

			// The window is sized before initialize, so the panel's parent already has its final
			// size; ResultGraphPanel.layoutDefault reads the parent's width and height.
			sizeToParent();
			panel.initialize();

			setVisible(true);
			getContentPane().setVisible(true);
		});
	}	// end initContents()
}
