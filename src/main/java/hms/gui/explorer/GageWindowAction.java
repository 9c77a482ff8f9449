/*
 * Opens the time-window dialog for a gage chosen in the project explorer tree. The selected node
 * may be a gage or one of its time-window children. The action walks up to the gage name and the
 * enclosing data-category node, and maps that category's name to a GageType. It then looks up the
 * matching DataEntry in the project's gage data and shows a TimeWindowDialog for it.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.base.TimeWindowDialog;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.awt.event.ActionEvent;

/**
 * Action to edit time windows in gage elements.
 *
 */
public class GageWindowAction extends ExplorerAction
{

	/**
	 * Uses the text for key PE1_Popup_Gage_CreateWindow as the action's name, passed to the
	 * ExplorerAction constructor.
	 */
	public GageWindowAction()
	{
		super(Messages.getText("PE1_Popup_Gage_CreateWindow"));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Reads the last component of the tree's current selection path, so the action relies on a
		// node being selected when it runs.
		ProjectListTreeNode child = (ProjectListTreeNode)getTree().getSelectionPath().getLastPathComponent();
		NodeData childData = (NodeData)child.getUserObject();

		ProjectListTreeNode parent = null;
		ProjectListTreeNode categoryNode = null;
		Object userObjectWindow = null;
		String objectName = "";

		// The tree holds a category node above each gage and time-window nodes below a gage; from
		// a window, the gage is one level up and the category two levels up.
		if (childData.getType().equals(NodeType.TIME_WINDOW))
		{
			//If the window is selected, find the gage
			parent = (ProjectListTreeNode)child.getParent();
			childData = (NodeData)parent.getUserObject();
			objectName = childData.getElement().getName();
			categoryNode = (ProjectListTreeNode)parent.getParent();
		}
		else if (childData.getType().equals(NodeType.GAGE))
		{
			//If the gage is selected, find the data category
			objectName = childData.getElement().getName();
			// A selected gage serves as its own parent here, so the category is only one level up.
			parent = child;
			categoryNode = (ProjectListTreeNode)child.getParent();
		}

		//get the data category for the object
		childData = (NodeData)categoryNode.getUserObject();
		String dataCategory = childData.getElement().getName();

		// UNKNOWN stays when the category name equals none of the labels below; compareTo
		// returning 0 means an exact, case-sensitive text match.
		GageType type = GageType.UNKNOWN;
		if (dataCategory.compareTo(Messages.getText("PE1_Precip")) == 0)
		{
			type = GageType.PRECIP_GAGE;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Discharge")) == 0)
		{
			type = GageType.FLOW_GAGE;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Temp")) == 0)
		{
			type = GageType.TEMPERATURE_GAGE;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Radiation")) == 0)
		{
			type = GageType.RADIATION;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Wind")) == 0)
		{
			type = GageType.WINDSPEED;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Crop")) == 0)
		{
			type = GageType.CROP_COEFFICIENT;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Stage")) == 0)
		{
			type = GageType.STAGE_GAGE;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Swe")) == 0)
		{
			type = GageType.SWE_GAGE;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Sediment")) == 0)
		{
			type = GageType.SEDIMENT_LOAD;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Concentration")) == 0)
		{
			type = GageType.CONCENTRATION;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_AirPressure")) == 0)
		{
			type = GageType.AIR_PRESSURE;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Humidity")) == 0)
		{
			type = GageType.HUMIDITY;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Altitude")) == 0)
		{
			type = GageType.ALTITUDE;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Percent")) == 0)
		{
			type = GageType.PERCENT;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Evapotrans")) == 0)
		{
			type = GageType.ET_GAGE;
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Sunshine")) == 0)
		{
			type = GageType.SUNSHINE_HOURS;
		}

		// Example: a window under gage G1 in the category named by PE1_Precip leads to
		// findEntry("G1", PRECIP_GAGE); a null result means no dialog opens.
		DataEntry entry = ProjectDataRegistry.getGageData().findEntry(objectName, type);
		if (entry != null)
		{
			TimeWindowDialog dialog = new TimeWindowDialog(Hms.hmsFrame(), entry);
			// The dialog is owned by the main frame but placed relative to the explorer before
			// showDialog is called.
			dialog.setLocationRelativeTo(getExplorer());
			dialog.showDialog();
		}
	}
}
