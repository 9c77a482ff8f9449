/*
 * Shows the element parameter tables as a checkbox tree under a titled border and reports which
 * ones are ticked. The tree has a root named All, one branch per key of the given map and one leaf
 * per entry in that key's list, all created checked. getSelectedItems walks the branch level and
 * pairs each kept branch name with the checked names beneath it. reset swaps in an empty scroll
 * pane and drops the tree.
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

class ElementParameterSummaryPanel extends JPanel {

    private JPanel containerPanel;
    private CheckBoxTree tree;
    private JScrollPane scrollPane;

    ElementParameterSummaryPanel(Map<String, List<String>> parameterMap) {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Create Root Node
        CheckNodeData rootData = new CheckNodeData("All", true);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootData);
        tree = new CheckBoxTree(root);

        // Add Child Nodes (Path Name => Section Name)
        for (String path : parameterMap.keySet()) {
            // Add Path Nodes as Branches
            DefaultMutableTreeNode pathNode = tree.addNode(root, path, true);
            for (String section : parameterMap.get(path)) {
                // Add Section Nodes as Leaves
                tree.addNode(pathNode, section, true);
            }
        }
        tree.expandRow(0);
        tree.setOpaque(false);

        // Configure Scroll Pane
        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.setViewportView(tree);
        // The scroll pane asks for the tree's full size as its preferred size.
        scrollPane.setPreferredSize(tree.getPreferredSize());
        // Sets a scroll step of 15 pixels per unit.
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);

        // Create Container Panel
        containerPanel = new JPanel();
        containerPanel.setBorder(BorderFactory.createTitledBorder("Element Parameter Summary Tables"));
        containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
        containerPanel.add(scrollPane);
        add(containerPanel);
    }

    void reset() {
        tree = null;
        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        containerPanel.removeAll();
        // Clearing the preferred size lets the now empty container shrink back to its layout size.
        containerPanel.setPreferredSize(null);
        containerPanel.add(scrollPane);
        containerPanel.revalidate();
        containerPanel.repaint();
    }

    Map<String, List<String>> getSelectedItems() {
        Map<String, List<String>> checkedItems = new HashMap<>();
        // Level 1 holds the branches, one per key of the constructor's map.
        List<DefaultMutableTreeNode> checkedPaths = tree.getNodesAtLevel(1);
        List<DefaultMutableTreeNode> mutableTreeNodes = tree.filterChecked(checkedPaths);
        for (DefaultMutableTreeNode node : mutableTreeNodes) {
            Object nodeData = node.getUserObject();

            if (!(nodeData instanceof CheckNodeData))
                throw new IllegalArgumentException("Not a CheckBoxNodeData type");

            String nodeName = ((CheckNodeData) nodeData).getName();
            List<String> items = tree.getCheckedNames(node);
            // Each entry maps a branch name to the checked names that CheckBoxTree reports under
            // that branch.
            checkedItems.put(nodeName, items);
        }
        return checkedItems;
    }

}
