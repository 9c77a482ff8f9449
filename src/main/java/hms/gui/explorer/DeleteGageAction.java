/*
 * Deletes the gage selected in the project explorer tree, asking for confirmation first when the
 * setting is on. actionPerformed reads the selected node's element name and the name of its parent
 * category node. It matches that category label against localized category strings to pick the
 * gage NodeType, then submits a DeleteTask through EventBus.submitSerial. When getMode() returns
 * 0, the tree selection is first moved to the category node. Whether a prompt appears depends on
 * the shared project settings held by ProjectDataRegistry.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.ProjectDataRegistry;
import hms.util.EventBus;
import hms.task.DeleteTask;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * hms.gui.explorer.DeleteGageAction.  This class is used to initiate a <code>DeleteTask</code>
 * event.  It is the action associated with the tree node's popup menu pertaining to the deletion of a gage
 */
public class DeleteGageAction extends ExplorerAction {

	/**
	 * The popup menu label comes from a localized message key; the same Messages lookup supplies
	 * the category labels compared in actionPerformed.
	 */
	public DeleteGageAction() {
		super(Messages.getText("PE1_Popup_Gage_Delete"));
	}

	public void actionPerformed(ActionEvent e) {
		// Assumes a selection exists and that it is a gage node whose parent is a category node.
		ProjectListTreeNode node = (ProjectListTreeNode)getTree().getSelectionPath().getLastPathComponent();

		String name = ((NodeData) node.getUserObject()).getElement().getName();
		// The category is identified by its displayed label, not by a node type, so the
		// comparisons below depend on the tree's category labels and Messages returning the same
		// text.
		String type = ((NodeData) ((ProjectListTreeNode) node.getParent()).getUserObject()).getElement().getName();

		// Starting at 0 matters: JOptionPane.YES_OPTION and OK_OPTION are both 0, so when
		// confirmation is turned off the check below passes and the gage is deleted without a
		// prompt.
		int i = 0;

        if (ProjectDataRegistry.getSettings().isConfirmDelete()) {
	        String s = MessageFormat.format(Messages.getText("PE1_DeleteMessage_Gage"), new Object[]{name});
            // With OK_CANCEL_OPTION, OK returns 0 (OK_OPTION, equal to YES_OPTION), Cancel returns
            // 2 and closing the dialog returns -1, so only OK leads to deletion; the project name
            // is used as the dialog title.
            i = (JOptionPane.showConfirmDialog(getExplorer(), s, getProject().name(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
        }
        if (i == JOptionPane.YES_OPTION) {

			// delete the gage and change selection path to node's parent in tree
			if (type.compareTo(Messages.getText("PE1_Precip")) == 0) {
				// In mode 0 the selection is moved from the gage node to its category node before
				// the delete is submitted, leaving the selection on the category rather than on
				// the node being removed.
				if (getMode() == 0) {
					// The category node is looked up by its label through the tree rather than
					// taken from node.getParent(); getPathToRoot then gives the root-to-category
					// node array that TreePath needs.
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Precip"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				// The deletion itself is carried out by the submitted task, which identifies the
				// gage by its NodeType and name.
				EventBus.submitSerial(new DeleteTask(NodeType.TS_PRECIP_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Discharge")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Discharge"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_DISCHARGE_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Temp")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Temp"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_TEMPERATURE_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Radiation")) == 0) {
				// Unlike the other branches, the category lookup and tree model fetch here run in
				// every mode; only the selection change depends on mode 0.
				ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Radiation"));
				ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
				if (getMode() == 0) {
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_SOLAR_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Wind")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Wind"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_WINDSPEED_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Crop")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Crop"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_CROP_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Stage")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Stage"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_STAGE_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Swe")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Swe"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_SWE_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Sediment")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Sediment"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_SEDIMENT_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Concentration")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Concentration"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_CONCENTRATION_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_AirPressure")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_AirPressure"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_AIR_PRESSURE_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Humidity")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Humidity"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_HUMIDITY_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Altitude")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Altitude"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_ALTITUDE_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Percent")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Percent"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_PERCENT_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Evapotrans")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Evapotrans"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.TS_ET_GAGE, name));
			} else if (type.compareTo(Messages.getText("PE1_Sunshine")) == 0) {
				if (getMode() == 0) {
					ProjectListTreeNode parent = getTree().findChild(Messages.getText("PE1_Sunshine"));
					ProjectTreeModel treeModel = (ProjectTreeModel)getTree().getModel();
					TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
					getTree().setSelectionPath(parentPath);
				}
				// This is the last category checked; falling through all branches leaves the tree
				// selection and the project unchanged.
				EventBus.submitSerial(new DeleteTask(NodeType.TS_SUNSHINE_GAGE, name));
			}
		}
	}

}
