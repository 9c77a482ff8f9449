/*
 * Removes a time window from a gage, asking for confirmation first when the setting is on.
 * actionPerformed accepts either a time-window node or a gage node in the explorer tree. It finds
 * the gage name and the category node above it, and maps the category label to a GageType. It then
 * submits a SetTimeWindowTask for that gage and GageType, with the selected node's name as the
 * time window. Whether the user is asked first depends on the shared settings from
 * ProjectDataRegistry.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.util.EventBus;
import hms.task.SetTimeWindowTask;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * hms.gui.explorer.DeleteTimeWindowAction.  This class is used to initiate a <code>SetTimeWindowTask</code>
 * event.  It is the action associated with the tree node's popup menu pertaining to the deletion of a
 * time window from a time window/gage.
 */
public class DeleteTimeWindowAction extends ExplorerAction {

	public DeleteTimeWindowAction() {
		super(Messages.getText("PE1_Popup_Gage_DeleteWindow"));
	}

	public void actionPerformed(ActionEvent e) {
		// Two levels above the selection are needed: for a time-window node they are the gage and
		// then the category; for a gage node they are the node itself and its category.
		ProjectListTreeNode node = (ProjectListTreeNode)getTree().getSelectionPath().getLastPathComponent();
		NodeData data = (NodeData)node.getUserObject();
		String name = data.getElement().getName();
		ProjectListTreeNode grandparent = null;
		String parent = "";
		ProjectListTreeNode nextNode = null;
		// Only TIME_WINDOW and GAGE selections set grandparent, and the category lookup below
		// reads its user object, so the action relies on being offered only for these two node
		// types.
		if (data.getType().equals(NodeType.TIME_WINDOW)) {
			nextNode = (ProjectListTreeNode)node.getParent();
			NodeData nextData = (NodeData)nextNode.getUserObject();
			parent = nextData.getElement().getName();
			grandparent = (ProjectListTreeNode)nextNode.getParent();
		}
		else if (data.getType().equals(NodeType.GAGE)) {
			nextNode = node;
			parent = data.getElement().getName(); // "parent" is really "target"
			grandparent = (ProjectListTreeNode)node.getParent();
		}
		data = (NodeData)grandparent.getUserObject();
		String tag = data.getElement().getName();
		// UNKNOWN remains when the category label matches none of the branches, and it is still
		// passed to the task in that case.
		GageType g = GageType.UNKNOWN;

		// Uses the same label matching as DeleteGageAction, but maps to GageType values; for
		// example, a category labelled with the PE1_Discharge text yields FLOW_GAGE.
		if (tag.compareTo(Messages.getText("PE1_Precip")) == 0) {
			g = GageType.PRECIP_GAGE;
		} else if (tag.compareTo(Messages.getText("PE1_Discharge")) == 0) {
			g = GageType.FLOW_GAGE;
		} else if (tag.compareTo(Messages.getText("PE1_Temp")) == 0) {
			g = GageType.TEMPERATURE_GAGE;
		} else if (tag.compareTo(Messages.getText("PE1_Radiation")) == 0) {
			g = GageType.RADIATION;
		} else if (tag.compareTo(Messages.getText("PE1_Wind")) == 0) {
			g = GageType.WINDSPEED;
		} else if (tag.compareTo(Messages.getText("PE1_Crop")) == 0) {
			g = GageType.CROP_COEFFICIENT;
		} else if (tag.compareTo(Messages.getText("PE1_Stage")) == 0) {
			g = GageType.STAGE_GAGE;
		} else if (tag.compareTo(Messages.getText("PE1_Swe")) == 0) {
			g = GageType.SWE_GAGE;
		} else if (tag.compareTo(Messages.getText("PE1_Sediment")) == 0) {
			g = GageType.SEDIMENT_LOAD;
		} else if (tag.compareTo(Messages.getText("PE1_Concentration")) == 0) {
			g = GageType.CONCENTRATION;
		} else if (tag.compareTo(Messages.getText("PE1_AirPressure")) == 0) {
			g = GageType.AIR_PRESSURE;
		} else if (tag.compareTo(Messages.getText("PE1_Humidity")) == 0) {
			g = GageType.HUMIDITY;
		} else if (tag.compareTo(Messages.getText("PE1_Altitude")) == 0) {
			g = GageType.ALTITUDE;
		} else if (tag.compareTo(Messages.getText("PE1_Percent")) == 0) {
			g = GageType.PERCENT;
		} else if (tag.compareTo(Messages.getText("PE1_Evapotrans")) == 0) {
			g = GageType.ET_GAGE;
		} else if (tag.compareTo(Messages.getText("PE1_Sunshine")) == 0) {
			g = GageType.SUNSHINE_HOURS;
		}
		int i = 0;
		if (ProjectDataRegistry.getSettings().isConfirmDelete()) { // ask user permission to delete
			String s = MessageFormat.format(Messages.getText("PE1_DeleteMessage_TimeWin"), new Object[]{name});
			// The dialog is parented to the main frame rather than the explorer. Only OK returns
			// YES_OPTION (0), so Cancel or closing the dialog leaves the time window in place.
			i = (JOptionPane.showConfirmDialog(Hms.hmsFrame(), s, getProject().name(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
			if (i == JOptionPane.YES_OPTION) {
				// The task is keyed by gage name and GageType, and setTimeWindow names the window
				// to act on; for a gage-node selection that name is the gage's own name.
				SetTimeWindowTask task = new SetTimeWindowTask(parent, g);
				task.setTimeWindow(name);
				EventBus.submitSerial(task);
	     	}
		} else { // just delete
			SetTimeWindowTask task = new SetTimeWindowTask(parent, g);
			task.setTimeWindow(name);
			EventBus.submitSerial(task);
		}
	}

}
