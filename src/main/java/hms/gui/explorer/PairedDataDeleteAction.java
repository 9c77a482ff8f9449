/*
 * Deletes the paired-data table selected in the explorer tree. actionPerformed pulls the
 * ProjectEntry out of the selected node, asks confirmDeletion, maps the entry's PairedData table
 * type to a NodeType and submits a DeleteTask by the entry's name; any failed step ends the action
 * quietly.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.PairedData;
import hms.model.project.ProjectEntry;
import hms.task.DeleteTask;
import hms.util.EventBus;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class PairedDataDeleteAction extends ExplorerAction
{

	public PairedDataDeleteAction()
	{
		super(Messages.getText("PE1_Popup_Paired_Delete"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{

		// Each step is checked for null and type, so having no selection, a node of another class
		// or a user object that is not NodeData all yield null.
		ProjectEntry entry = Optional.ofNullable(getTree().getSelectionPath()).map(TreePath::getLastPathComponent)
				.filter(ProjectListTreeNode.class::isInstance).map(ProjectListTreeNode.class::cast).map(DefaultMutableTreeNode::getUserObject).filter(NodeData.class::isInstance)
				.map(NodeData.class::cast).map(NodeData::getElement).orElse(null);

		if (entry == null)
		{
			return; // exit early
		}

		if (!confirmDeletion(entry.getName()))
		{
			return; // exit early
		}

		// The type is read only after confirmation; a value that is not PairedData, or a null
		// result from the mapping, gives UNDEFINED, and then nothing is deleted.
		final NodeType nd = Optional.ofNullable(entry.getValue()).filter(PairedData.class::isInstance).map(PairedData.class::cast).map(p -> NodeType.fromTableType(p.getType())).orElse(NodeType.UNDEFINED);

		if (nd.equals(NodeType.UNDEFINED))
		{
			return; // exit early
		}

		EventBus.submitSerial(new DeleteTask(nd, entry.getName()));
	}

	/**
	 * With delete confirmation off this returns true without asking. Cancel or closing the dialog gives
	 * false.
	 */
	private boolean confirmDeletion(String name)
	{
		if (!ProjectDataRegistry.getSettings().isConfirmDelete())
		{
			return true;
		}

		// OK_OPTION equals YES_OPTION (0), so choosing OK returns true.
		return JOptionPane.showConfirmDialog(getExplorer(), MessageFormat.format(Messages.getText("PE1_DeleteMessage_PairedData"), name), getProject().name(), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}
}
