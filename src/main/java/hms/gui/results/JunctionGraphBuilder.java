/*
 * Rebuilds the content of a JunctionGraphWindow in one pass: it formats the title from the note,
 * replaces the content pane with a new ElementGraph in the center and the window's toolbar on the
 * west, sizes the window, initializes the graph and shows it. The listener given at construction
 * becomes the graph's owner, and JunctionGraphWindow passes itself.
 */
package hms.gui.results;

import hms.Messages;
import hms.gui.GraphOwner;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.JToolBar;

class JunctionGraphBuilder implements Runnable {

    final GraphOwner graphListener;
    final JunctionGraphWindow owner;

    JunctionGraphBuilder(JunctionGraphWindow owner,
            GraphOwner listener) {
        this.owner = owner;
        this.graphListener = listener;
    }

    @Override
    public void run() {
        // Title
        String template = Messages.getText("JctGraph_Title");
        String windowTitle = MessageFormat.format(template, owner.note);
        owner.setTitle(windowTitle);
        // Panel
        Container panel = owner.getContentPane();
        // Clearing first keeps a repeated run from stacking a second graph and toolbar in the
        // pane.
        panel.removeAll();
        owner.graphPanel = new ElementGraph(graphListener, owner.project,
                owner.title, owner.subtitle, owner.note);
        panel.setLayout(new BorderLayout());
        panel.add(owner.graphPanel, BorderLayout.CENTER);
        // Toolbar
        JToolBar toolbar = owner.createToolBar();
        panel.add(toolbar, BorderLayout.WEST);
        owner.applyDefaultSize();
        // Graph
        owner.graphPanel.initialize();
        owner.setVisible(true);
        owner.getContentPane().setVisible(true);

    }
}
