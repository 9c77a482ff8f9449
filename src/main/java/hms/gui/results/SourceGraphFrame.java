package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class SourceGraphFrame extends ReachGraphBase
{
    public SourceGraphFrame(ComputeBase project, String paletteName,
			String runName, String elementName)
    {
        super(project, paletteName, runName, elementName);
    }

    /**
     * Rebuilt on the event dispatch thread. The graph panel goes in the center and the component
     * returned by createToolBar goes west. The window gets its default size, and the graph is drawn
     * before showing.
     */
    @Override
    public void createContent()
    {
		SwingUtilities.invokeLater(() -> {
			setTitle(MessageFormat.format(Messages.getText("SrcGraph_Title"),
					note));
			Container pane = getContentPane();
			pane.removeAll();
			graphPanel = new TimeSeriesGraphPanel(this, project, title, subtitle,
					note);
			pane.setLayout(new BorderLayout());
			pane.add(graphPanel, BorderLayout.CENTER);
			pane.add(createToolBar(), BorderLayout.WEST);
			applyDefaultSize();
			graphPanel.initialize();
			setVisible(true);
			getContentPane().setVisible(true);
		});
    }
}
