/*
 * Opens a frame that shows a GraphPanel2 for the given element, with this window as the graph's
 * owner. initContents queues the work on the event dispatch thread. That work clears any earlier
 * content, installs a BorderLayout with the graph at the center, sizes the frame to its parent,
 * then initializes the graph and shows the frame.
 */
package hms.gui.results;

import hms.model.project.ComputeBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class SubGraphWindow extends BaseResultFrame {
	public SubGraphWindow(ComputeBase project, String name, String shortName, String description) {
		super(project, name, shortName, description);
	}

	@Override
	public void initContents() {
		SwingUtilities.invokeLater(() -> {
            String title = hms.Messages.getText("SubGraph_Title");
            setTitle(MessageFormat.format(title, new Object[]{description}));
            Container container = getContentPane();
            container.removeAll();
            panel = new GraphPanel2(SubGraphWindow.this, project, name, shortName, description);
            BorderLayout rootLayout = new BorderLayout();
            container.setLayout(rootLayout);
            container.add(panel, BorderLayout.CENTER);
            sizeToParent();
            panel.initialize();
            setVisible(true);
            getContentPane().setVisible(true);
        });
	}
}
