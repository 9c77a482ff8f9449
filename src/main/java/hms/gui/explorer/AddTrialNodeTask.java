/*
 * Adds or replaces an optimization trial node in the results tree under its trial section, keeping
 * that section in collator order. run() removes any trial node named oldTrialName or newTrialName
 * and notes whether either one was selected. It then inserts an OPTIMIZATION_TRIAL node whose
 * entry carries a DataDisplayInfo for the trial. The selection is restored and the node scrolled
 * into view only in view mode 2.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

public class AddTrialNodeTask extends ExplorerTask {

    private String oldTrialName;
    private String newTrialName;

    public AddTrialNodeTask(String oldTrialName, String newTrialName) {
        this.oldTrialName = oldTrialName;
        this.newTrialName = newTrialName;
    }

    @Override
    public void run() {

        // Add new Trial node.
        ExplorerTreeModel treeModel = (ExplorerTreeModel)getResultsTree().getModel();
        // This task uses getResultsTree() and its ExplorerTreeModel, under the section labelled by the
        // PE3 trial text.
        ExplorerNode trialSection = getResultsTree().findRootChild(Messages.getText("PE3_Trial"));
        // Becomes true if either removed trial node was selected, so the selection can move to the
        // new node.
        boolean restoreSelection = false;
        // findTrialNode matches by name within the results tree.
        ExplorerNode oldTrialNode = getResultsTree().findTrialNode(oldTrialName);
        if (oldTrialNode != null) {
            TreePath path = new TreePath(treeModel.getPathToRoot(oldTrialNode));
            if (getResultsTree().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(oldTrialNode);
        }

        ExplorerNode newTrialNode = getResultsTree().findTrialNode(newTrialName);
        if (newTrialNode != null) {
            TreePath path = new TreePath(treeModel.getPathToRoot(newTrialNode));
            if (getResultsTree().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(newTrialNode);
        }

        // Finds the first trial that sorts after newTrialName, or appends at the end; an empty
        // section gives position 0.
        int sz = trialSection.getChildCount();
        int insert = sz;
        for (int i = 0; i < sz; ++i) {
            ExplorerNode n = (ExplorerNode)trialSection.getChildAt(i);
            NodeData user = (NodeData)n.getUserObject();
            if (DataUtil.getCollator().compare(newTrialName, user.getElement().getName()) < 0) {
                insert = i;
                break;
            }
        }

        ProjectEntry data = new ProjectEntry();
        data.setName(newTrialName);
        // The display info is built with ComputeType.TRIAL and the trial name; the other arguments
        // are empty strings and null.
        data.setValue(new DataDisplayInfo(ComputeType.TRIAL, newTrialName, "", "", "", null));
        NodeData nodeData = new NodeData(NodeType.OPTIMIZATION_TRIAL, data);
        ExplorerNode newNode = new ExplorerNode(nodeData);
        treeModel.insertNodeInto(newNode, trialSection, insert);
        // The selection is restored and the node scrolled into view only when getViewMode()
        // returns 2.
        if (getViewMode() == 2) {
            // The path is built only after insertion, because it has to reach the root through the
            // new node's parent.
            TreePath path = new TreePath(treeModel.getPathToRoot(newNode));
            if (restoreSelection) {
                getResultsTree().setSelectionPath(path);
            }
            getResultsTree().scrollPathToVisible(path);
        }
    }
}
