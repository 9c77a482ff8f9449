/*
 * Presents the global parameter tables as a checkbox tree under a titled border and returns the
 * ticked ones. The root All holds one checked branch per section key of the map and one checked
 * leaf per line item in that section's list. getSelectedItems reads the branches at level 1 and
 * maps each name to its checked leaves. reset empties the container and discards the tree.
 */
package hms.gui.report.dialog;

import hms.gui.dsspath.CheckNodeData;
import hms.gui.dsspath.CheckBoxTree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class GlobalParameterSummaryPanel extends JPanel {

    private JPanel containerPanel;
    private JScrollPane scrollPane;
    private CheckBoxTree tree;

    GlobalParameterSummaryPanel(Map<String, List<String>> parameterMap) {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Create Root Node
        CheckNodeData rootData = new CheckNodeData("All", true);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootData);
        tree = new CheckBoxTree(root);

        // Add Child Nodes (Section Name => Conditions)
        for (String path : parameterMap.keySet()) {
            // Add Path Nodes as Branches
            DefaultMutableTreeNode pathNode = tree.addNode(root, path, true);
            for (String section : parameterMap.get(path)) {
                // Add Section Line Items as Leaves
                tree.addNode(pathNode, section, true);
            }
        }
        // Expanding row 0 opens the root so the section branches are visible at the start.
        tree.expandRow(0);
        tree.setOpaque(false);

        // Configure Scroll Pane
        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.setViewportView(tree);
        scrollPane.setPreferredSize(tree.getPreferredSize());
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);

        // Create Container Panel for this Component
        containerPanel = new JPanel();
        containerPanel.setBorder(BorderFactory.createTitledBorder("Global Parameter Summary Tables"));
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
        containerPanel.add(scrollPane);
        add(containerPanel);
    }

    void reset() {
        tree = null;
        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        containerPanel.removeAll();
        // Setting the preferred size to null returns the container to its layout-computed size
        // once its content is removed.
        containerPanel.setPreferredSize(null);
        containerPanel.add(scrollPane);
        containerPanel.revalidate();
        containerPanel.repaint();
    }

    Map<String, List<String>> getSelectedItems() {
        Map<String, List<String>> checkedItems = new HashMap<>();
        List<DefaultMutableTreeNode> checkedPaths = tree.getNodesAtLevel(1);
        List<DefaultMutableTreeNode> mutableTreeNodes = tree.filterChecked(checkedPaths);
        for (DefaultMutableTreeNode node : mutableTreeNodes) {
            Object nodeData = node.getUserObject();
            // Any node whose user object is not a CheckNodeData stops the whole read with
            // IllegalArgumentException instead of being skipped.
            if(!(nodeData instanceof CheckNodeData))
                throw new IllegalArgumentException("Not a CheckBoxNodeData");
            String nodeName = ((CheckNodeData) nodeData).getName();
            List<String> items = tree.getCheckedNames(node);
            // The result maps each section name kept by filterChecked to its checked line items;
            // sections dropped by filterChecked get no entry.
            checkedItems.put(nodeName, items);
        }
        return checkedItems;
    }

}
