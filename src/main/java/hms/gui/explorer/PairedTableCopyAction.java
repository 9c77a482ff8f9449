/*
 * Offers a copy of a paired data table chosen in the project explorer. The selected node's element
 * name gives the table name, and its parent node's name gives the category. That category is
 * matched against a fixed set of message texts to pick a PairedDataType. The table is then looked
 * up in the project's PairedDataContainer2. A found table is handed to a CopyComponentDialog over
 * the main frame.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.gui.CopyComponentDialog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

/**
 * Action to copy a paired data table.
 *
 */
public class PairedTableCopyAction extends ExplorerAction
{

	
	/**
	 * Uses the text for key PE1_Popup_Paired_Copy as the action's name.
	 */
	public PairedTableCopyAction(){
		super(Messages.getText("PE1_Popup_Paired_Copy"));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The explorer's busy flag is cleared first, so it is reset whether or not a table is
		// later found.
		getExplorer().setBusy(false);
		
		// The selected node is taken to be a table node; its element name is the name passed to
		// findData.
		ProjectListTreeNode child = (ProjectListTreeNode)getTree().getSelectionPath().getLastPathComponent();
		NodeData childData = (NodeData)child.getUserObject();
		String objectName = childData.getElement().getName();

		//get the data category for the object
		ProjectListTreeNode parent = (ProjectListTreeNode)child.getParent();
		// A table node's parent is its category node, whose element name picks the PairedDataType.
		childData = (NodeData)parent.getUserObject();
		String dataCategory = childData.getElement().getName();
		
		// The container is fetched once from the registry and reused by whichever branch matches.
		PairedDataContainer2 elementStore = ProjectDataRegistry.getPairedDataContainer();
		PairedData data = null;
		// Branches are tested in order with exact, case-sensitive matching, and the first match
		// wins. Example: table Res1 under the category named by PE1_ElevStor gives
		// findData("Res1", ELEVATION_STORAGE_TABLE).
		if (dataCategory.compareTo(Messages.getText("PE1_StorDis")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.STORAGE_OUTFLOW_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_ElevStor")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.ELEVATION_STORAGE_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_ElevArea")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.ELEVATION_AREA_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_ElevDis")) == 0)
		{
			// Keys and types are paired only by this code: the PE1_ElevDis label selects
			// STAGE_FLOW_TABLE, and PE1_StorDis above selects STORAGE_OUTFLOW_TABLE.
			data = elementStore.findData(objectName, PairedDataType.STAGE_FLOW_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Hydrographs")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.UHG_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_PercentGraph")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.PERCENT_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Xsect")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.DISTANCE_ELEVATION_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_InflowLag")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.INFLOW_LAG_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_OutflowK")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.OUTFLOW_K_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_InfDiv")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.INFLOW_DIVERSION_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_ElevWidth")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.ELEVATION_WIDTH_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_ElevPerimeter")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.ELEVATION_PERIMETER_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_DiamPercent")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.DIAMETER_PERCENT_TABLE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_AreaReduce")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.AREA_REDUCTION_FACTOR);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_DurationPrecip")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.DURATION_PRECIP);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_AtiMelt")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.ATI_MELTRATE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_AtiCold")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.ATI_COLDRATE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_PercentPattn")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.PERCENT_PATTERN);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_ParameterPattn")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.PARAMETER_VALUE_PATTERN);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_StoragePattern")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.STORAGE_PATTERN);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_ElevationPattern")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.ELEVATION_PATTERN);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_DailyElevationPattern")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.DAILY_ELEVATION_PATTERN);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Probability")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.PROBABILITY_DISTRIBUTION);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_ParameterValue")) == 0)
		{
			data = elementStore.findData(objectName, PairedDataType.PARAMETER_VALUE);
		}

		// Data stays null when no category label matches or the container holds no table of that
		// name and type, and then nothing is shown.
		if (data != null)
		{
			// The dialog is owned by the main frame and given the table at construction, and
			// buildUi is then called on it.
			CopyComponentDialog dialog = new CopyComponentDialog(Hms.hmsFrame(), data);
			dialog.buildUi();
		}

	}

}
