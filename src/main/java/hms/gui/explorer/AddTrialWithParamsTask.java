/*
 * Adds or replaces an optimization trial node in the compute tree, along with one child node per
 * optimization variable. run() removes existing trial nodes named oldTrialName or newTrialName,
 * noting whether either one was selected, and inserts a new OPTIMIZATION_TRIAL node in collator
 * order. It then looks the trial up through DataStore's optimization manager and appends numbered
 * TRIAL_PARAMETER children. The selection is restored and the node scrolled into view only in view
 * mode 1.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.optimization.TrialProject;
import hms.model.project.ProjectEntry;

import java.util.List;

import javax.swing.tree.TreePath;

public class AddTrialWithParamsTask extends ExplorerTask {

    private String oldTrialName;
    private String newTrialName;

    public AddTrialWithParamsTask(String oldTrialName, String newTrialName) {
        this.oldTrialName = oldTrialName;
        this.newTrialName = newTrialName;
    }

    @Override
    public void run() {

        // Add new Trial node.
        DepthTreeModel treeModel = (DepthTreeModel)getComputeTree().getModel();
        // This task works on the tree from getComputeTree() and its DepthTreeModel, under the section
        // labelled by the PE2 trial text.
        AnalysisTreeNode trialSection = getComputeTree().findRootChild(Messages.getText("PE2_Trial"));
        boolean restoreSelection = false;
        // Removing the old node also removes its parameter children, and the loop below rebuilds
        // them.
        AnalysisTreeNode oldTrialNode = getComputeTree().findTrialNode(oldTrialName);
        if (oldTrialNode != null) {
            TreePath path = new TreePath(treeModel.getPathToRoot(oldTrialNode));
            if (getComputeTree().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(oldTrialNode);
        }

        AnalysisTreeNode newTrialNode = getComputeTree().findTrialNode(newTrialName);
        if (newTrialNode != null) {
            TreePath path = new TreePath(treeModel.getPathToRoot(newTrialNode));
            if (getComputeTree().isPathSelected(path)) {
                restoreSelection = true;
            }
            treeModel.removeNodeFromParent(newTrialNode);
        }

        // Inserts before the first trial whose name sorts after newTrialName; if there is none, or
        // the section is empty, the node is appended.
        int sz = trialSection.getChildCount();
        int insert = sz;
        for (int i = 0; i < sz; ++i) {
            AnalysisTreeNode n = (AnalysisTreeNode)trialSection.getChildAt(i);
            NodeData user = (NodeData)n.getUserObject();
            if (DataUtil.getCollator().compare(newTrialName, user.getElement().getName()) < 0) {
                insert = i;
                break;
            }
        }

        // Unlike the results-tree trial node, this entry stores only the name and no value.
        ProjectEntry data = new ProjectEntry();
        data.setName(newTrialName);
        NodeData nodeData = new NodeData(NodeType.OPTIMIZATION_TRIAL, data);
        AnalysisTreeNode newNode = new AnalysisTreeNode(nodeData);
        treeModel.insertNodeInto(newNode, trialSection, insert);

        // Add the trial's parameters....
        TrialProject tp = DataStore.getProject().getOptimizationManager().findByName(newTrialName);
        List list = null;
        if (null != tp) {
            list = tp.getOptimizationVariables();
        }

        // A missing trial, a null list or an empty list leaves the trial node with no children.
        if (null != list && list.size() > 0) {
            AnalysisTreeNode n;
            StringBuilder sb;
            // Counts from 1, so three variables give children labelled with the PE2_TrialParam
            // text followed by 1, 2 and 3, each storing its number as the value.
            for (int i = 1; i <= list.size(); ++i) {
                data = new ProjectEntry();
                sb = new StringBuilder(Messages.getText("PE2_TrialParam"));
                sb.append(" ");
                sb.append(Integer.toString(i));
                data.setName(sb.toString());
                data.setValue(new Integer(i));
                n = new AnalysisTreeNode(new NodeData(NodeType.TRIAL_PARAMETER, data));
                if (n != null) {
                    // Each child is appended at the current end, which keeps the nodes in variable
                    // order.
                    treeModel.insertNodeInto(n, newNode, newNode.getChildCount());
                }
            }
        }

        // Here the selection is restored and the node scrolled into view only when
        // getViewMode() returns 1.
        if (getViewMode() == 1) {
            // The path is built after the children are added, and the selection moves here only if
            // a removed trial node had been selected.
            TreePath path = new TreePath(treeModel.getPathToRoot(newNode));
            if (restoreSelection) {
                getComputeTree().setSelectionPath(path);
            }
            getComputeTree().scrollPathToVisible(path);
        }
    }
}
