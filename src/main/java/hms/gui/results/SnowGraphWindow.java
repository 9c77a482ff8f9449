/*
 * Opens a frame that shows a SnowTemperatureGraph for the element given to the constructor, with a
 * toolbar on the west side. createContent queues all Swing work on the event dispatch thread. That
 * work titles the window from the note, adds the graph at the center, sizes the frame, initializes
 * the graph and finishes the layout before showing the frame.
 */
package hms.gui.results;

import hms.model.project.ComputeBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class SnowGraphWindow extends ReachGraphBase {
	@Override
	public void createContent() {
		SwingUtilities.invokeLater(() -> {
            setTitle(MessageFormat.format(hms.Messages.getText("SubSnowGraph_Title"), note));
			Container container = getContentPane();
			graphPanel = new SnowTemperatureGraph(SnowGraphWindow.this, project, title, subtitle, note);
			container.add(graphPanel, BorderLayout.CENTER);
			container.add(createToolBar(), BorderLayout.WEST);
			applyDefaultSize();
			graphPanel.initialize();
			finishLayout();
			setVisible(true);
			container.setVisible(true);
		});
	}

	public SnowGraphWindow(ComputeBase project, String def_name, String def_depth, String note) {
		super(project, def_name, def_depth, note);
	}
}
