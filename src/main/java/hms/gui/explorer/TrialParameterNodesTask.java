/*
 * Rebuilds the trial parameter children of a named analysis node in the compute tree so that their
 * count equals trialCount. Each child is named with a localized prefix and its 1-based number.
 * Changes go through the tree model, so listeners see each removal and insertion.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;
import hms.Messages;
import hms.model.project.ProjectEntry;

/**
 * Updates the trial parameter nodes below the named node.
 */
class TrialParameterNodesTask implements Runnable {
	final String parentName;
	final int trialCount;
	final ExplorerPanel explorer;

	TrialParameterNodesTask(ExplorerPanel explorer, String parentName, int trialCount) {
		this.explorer = explorer;
		this.parentName = parentName;
		this.trialCount = trialCount;
	}

	@Override
	public void run() {
		DepthTreeModel model = (DepthTreeModel) explorer.getComputeTree().getModel();
		AnalysisTreeNode node = explorer.getComputeTree().findAnalysisNode(parentName);
		// A node with no children is left untouched, so this never creates the first trial nodes.
		if ((node == null) || (node.getChildCount() < 1)) {return;}
		// A matching count returns early without checking the existing names or values.
		if (node.getChildCount() == trialCount) {return;}
		//..  remove the current trial parameters
		while (node.getChildCount() > 0) {model.removeNodeFromParent((AnalysisTreeNode) node.getChildAt(0));}
		//..  create the new trial parameters
		for (int i = 1; i <= trialCount; i++) {
			// For trialCount 3 this builds entries valued 1, 2 and 3, each named with the message
			// text, a space and the number. A trialCount of zero or less leaves the node empty.
			ProjectEntry pe = new ProjectEntry();
			StringBuilder nameBuilder = new StringBuilder(Messages.getString("PE2_TrialParam"));
			nameBuilder.append(" ").append(Integer.toString(i));
			pe.setName(nameBuilder.toString());
			pe.setValue(Integer.valueOf(i));
			AnalysisTreeNode trialNode = new AnalysisTreeNode(new NodeData(NodeType.TRIAL_PARAMETER, pe));
			if (trialNode != null) {
				// Inserting at the current child count appends each new node, which keeps the
				// trials in numeric order.
				model.insertNodeInto(trialNode, node, node.getChildCount());
			}
		}
	}

}
