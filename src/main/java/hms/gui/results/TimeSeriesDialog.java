/*
 * Shows the time-series table for one element. buildContent queues a rebuild on the event dispatch
 * thread that sets the title from tableId, replaces the content pane with a new TimeSeriesPanel2,
 * sizes the window to its parent and shows it.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class TimeSeriesDialog extends TimeSeriesInternalFrame
{
    public TimeSeriesDialog(ComputeBase project, String paletteName,
		String runName, String elementName)
    {
    	super(project, paletteName, runName, elementName);
    }

	@Override
	public void buildContent()
	{
		SwingUtilities.invokeLater(() -> {
			setTitle(MessageFormat.format(Messages.getText("SnkTS_Title"),
					tableId));
			Container pane = getContentPane();
			pane.removeAll();
			content = new TimeSeriesPanel2(this, project, label, keyName, tableId);
			pane.add(content);
			sizeToParent();
			setVisible(true);
			getContentPane().setVisible(true);
		});
	}
}
