/*
 * Same as the time-series dialog, but in a window with a fixed size. buildContent queues a rebuild
 * on the event dispatch thread that sets the title from tableId, replaces the content pane with a
 * new TimeSeriesPanel2, applies the fixed size and shows the window.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class TimeSeriesWindow extends TimeSeriesFrame
{
    public TimeSeriesWindow(ComputeBase project, String paletteName,
		String runName, String elementName)
    {
    	super(project, paletteName, runName, elementName);
    }

	@Override
	public void buildContent()
	{
		SwingUtilities.invokeLater(() -> {
			setTitle(MessageFormat.format(Messages.getText("SnkTS_Title"), tableId));
			Container pane = getContentPane();
			pane.removeAll();
			content = new TimeSeriesPanel2(this, project, label, keyName, tableId);
			pane.add(content);
			// A fixed size is used here instead of sizing to a parent.
			setFixedSize();
			setVisible(true);
			getContentPane().setVisible(true);
		});
	}

}
