/*
 * Shows the available time-series plots as a flat checkbox tree, with one unchecked leaf per name
 * under a root named All, inside a titled border of fixed preferred height. An empty list builds
 * nothing: the panel stays empty with no tree. reset and getSelectedItems test the same list and
 * skip their work when it is empty, getSelectedItems then returning an empty list.
 */
package hms.gui.report.dialog;

import hms.gui.dsspath.CheckNodeData;
import hms.gui.dsspath.CheckBoxTree;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

class ElementTimeSeriesPanel extends JPanel {

    private JPanel containerPanel;
    private CheckBoxTree tree;
    private JScrollPane scrollPane;
    private List<String> items;

    ElementTimeSeriesPanel(List<String> items) {
        this.items = items;
        // Returning here leaves tree and containerPanel null, which is why the other methods check
        // items first.
        if (items.isEmpty()) return;        // Skip If No Items
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Create Root Node
        CheckNodeData rootData = new CheckNodeData("All", false);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootData);
        tree = new CheckBoxTree(root);

        // Add Child Nodes (Time Series Plots)
        for (String element : items)
            tree.addNode(root, element, false);

        tree.expandRow(0);
        tree.setOpaque(false);

        // Configure Scroll Pane
        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.setViewportView(tree);
        scrollPane.setPreferredSize(tree.getPreferredSize());
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);

        containerPanel = new JPanel();
        containerPanel.setBorder(BorderFactory.createTitledBorder("Element Time-Series Graphs"));
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
        // The width follows the tree, while the height is held at 320 pixels, so a long plot list
        // scrolls instead of stretching the dialog.
        containerPanel.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 320));
        containerPanel.add(scrollPane);
        add(containerPanel);
    }

    void reset() {
        if (items.isEmpty()) return;        // Skip If No Items
        tree = null;
        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        containerPanel.removeAll();
        // Dropping the fixed 320-pixel height lets the emptied container shrink.
        containerPanel.setPreferredSize(null);
        containerPanel.add(scrollPane);
        containerPanel.revalidate();
        containerPanel.repaint();
    }

    List<String> getSelectedItems() {
        if (items.isEmpty()) return new ArrayList<>();
        Object root = tree.getModel().getRoot();
        if (!(root instanceof DefaultMutableTreeNode))
            throw new IllegalArgumentException("Not a DefaultMutableTreeNode");
        DefaultMutableTreeNode mutableTreeNode = (DefaultMutableTreeNode) root;
        // Collecting from the root covers the whole flat list of plot leaves.
        return tree.getCheckedNames(mutableTreeNode);
    }

}
