/*
 * Opens a graph window for one element's time series. initContents rebuilds everything on the
 * event dispatch thread: it sets the title from description, clears the content pane and puts a
 * new TimeSeriesGraphPanel in the center. It then sizes the window to its parent, initializes the
 * graph and shows it.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class SourceGraphDialog extends BaseResultFrame
{
    public SourceGraphDialog(ComputeBase project, String paletteName,
			String runName, String elementName)
    {
        super(project, paletteName, runName, elementName);
    }

    @Override
    public void initContents()
    {
		// The rebuild is queued on the Swing event thread, so initContents returns before the
		// window changes.
		SwingUtilities.invokeLater(() -> {
			setTitle(MessageFormat.format(Messages.getText("SrcGraph_Title"),
					description));
			Container pane = getContentPane();
			pane.removeAll();
			panel = new TimeSeriesGraphPanel(this, project, name, shortName,
					description);
			pane.setLayout(new BorderLayout());
			pane.add(panel, BorderLayout.CENTER);
			sizeToParent();
			// The panel is initialized after it is placed and sized, just before the window is
			// shown.
			panel.initialize();
			setVisible(true);
			getContentPane().setVisible(true);
		});
    }
}
