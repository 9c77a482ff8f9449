/*
 * Frame that shows an ElementGraph for one computed element. initContents queues the build on the
 * Swing event dispatch thread: it formats the title from the description, replaces the content
 * pane with a new graph filling the center, sizes the frame against its parent, initializes the
 * graph and makes the frame and its content visible.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Single frame displaying an {@link ElementGraph} for a computed element.
 */
public class JunctionGraphPanel extends BaseResultFrame {

    public JunctionGraphPanel(ComputeBase project,
            String graphName,
            String singular,
            String plural) {
        super(project, graphName, singular, plural);
    }

    @Override
    public void initContents() {
        // Run on EDT
        SwingUtilities.invokeLater(() -> {
            // Title
            String template = Messages.getText("JctGraph_Title");
            String windowTitle = MessageFormat.format(template, description);
            this.setTitle(windowTitle);
            // Contents
            Container panel = getContentPane();
            panel.removeAll();
            // The field this.panel holds the graph, apart from the local content pane also named
            // panel; the frame passes itself as the graph's owner.
            this.panel = new ElementGraph(this, project, name,
                    shortName, description);
            panel.setLayout(new BorderLayout());
            panel.add(this.panel, BorderLayout.CENTER);
            sizeToParent();
            this.panel.initialize();

            this.setVisible(true);
            this.getContentPane().setVisible(true);
        });
    }
}
