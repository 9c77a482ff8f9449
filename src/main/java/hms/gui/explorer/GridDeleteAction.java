/*
 * Handles the explorer's delete command for a grid. It reads the selected tree node's name and its
 * parent's name, asks for confirmation when project settings require it, and maps the parent's
 * localized grid-type label to a NodeType. For a match it submits a DeleteTask for that type and
 * grid name through the event bus; in mode 0 it first moves the tree selection to the grid-type
 * node. The label comparisons are tested in order, and a label that matches none of them deletes
 * nothing.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.ProjectDataRegistry;
import hms.task.DeleteTask;
import hms.util.EventBus;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * Deletes the associated grid data if the user confirms the delete operation in a JOptionPane
 */
public class GridDeleteAction extends ExplorerAction
{
	public GridDeleteAction()
	{
		super(Messages.getText("PE1_Popup_Grid_Delete"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Precondition: the tree has a selection whose last component is a ProjectListTreeNode
		// holding NodeData, and that node has a parent; the grid name comes from this node and the
		// grid type from its parent.
		ProjectListTreeNode node = (ProjectListTreeNode) getTree().getSelectionPath().getLastPathComponent();

		// Get name of this node.
		NodeData data = (NodeData) node.getUserObject();
		// script holds the grid's own name; it fills the confirmation message and identifies the
		// grid in the DeleteTask.
		String script = data.getElement().getName();

		// Now get name of parent node (the grid type).
		ProjectListTreeNode pnode = (ProjectListTreeNode) node.getParent();
		// The same variable is reused for the parent's data; the parent's element name is the
		// localized grid-type label that picks a branch below.
		data = (NodeData) pnode.getUserObject();
		String selected = data.getElement().getName();

		// Ask user if they wish to really delete this grid.
		int answer = JOptionPane.YES_OPTION;
		// With confirmation turned off in settings, answer keeps YES_OPTION and the delete goes
		// ahead with no dialog.
		if (ProjectDataRegistry.getSettings().isConfirmDelete())
		{
			// MessageFormat fills the message pattern with the grid name as argument 0. The dialog
			// offers OK and Cancel; OK_OPTION and YES_OPTION are both 0 in JOptionPane, so OK
			// passes the check below, while Cancel (2) or closing the dialog (-1) skips all
			// deletion.
			answer = JOptionPane
					.showConfirmDialog(getExplorer(), MessageFormat.format(Messages.getText("PE1_DeleteMessage_Grid"), script), getProject().name(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		}

		// Each branch tests the parent label against one localized grid-type text with compareTo
		// == 0, which is exact, case-sensitive equality; the first match wins. Example: a grid
		// named Storm1 under the Temperature folder gives script "Storm1" and selected equal to
		// the PE1_Grid_Temp text, so the second branch submits DeleteTask(TEMP_GRIDSETS,
		// "Storm1").
		if (answer == JOptionPane.YES_OPTION)
		{

			// Submit a delete task for the matching grid type.
			if (selected.compareTo(Messages.getText("PE1_Grid_Precip")) == 0) // Precip
			{
				// In mode 0 the selection moves from the grid node to its type folder before the
				// task is submitted, leaving the selection on the folder rather than on the grid
				// being removed; in other modes the selection is left alone.
				if (getMode() == 0)
				{
					// Select the grid type node before deleting.
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Precip"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// The task carries only the node type and the grid name; the removal itself is
				// left to DeleteTask, handed to EventBus.submitSerial.
				EventBus.submitSerial(new DeleteTask(NodeType.PRECIP_GRIDSETS, script));

			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Temp")) == 0) // Temperature
			{
				// Each remaining branch repeats this pattern: reselect the matching folder in mode
				// 0, then submit a DeleteTask with that folder's NodeType. Only the message key
				// and the constant change, and the key used for the lookup must be the same as the
				// one in the branch condition.
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Temp"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Temperature maps to TEMP_GRIDSETS, a GRIDSETS type like precipitation, while
				// many later types end in GRIDS; a new branch must name its exact NodeType
				// constant rather than follow a naming pattern.
				EventBus.submitSerial(new DeleteTask(NodeType.TEMP_GRIDSETS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Radiation")) == 0) // Radiation
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Radiation"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Radiation grids are deleted as RADIATION_GRIDSETS.
				EventBus.submitSerial(new DeleteTask(NodeType.RADIATION_GRIDSETS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Crops")) == 0) // Crop
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Crops"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Crop grids use CROP_GRIDSETS.
				EventBus.submitSerial(new DeleteTask(NodeType.CROP_GRIDSETS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_StorageCapacity")) == 0) // Storage Capacity
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_StorageCapacity"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Storage capacity maps to SC_GRIDS, percolation rate to PR_GRIDS and storage
				// coefficient to STORE_GRIDS; these constant names do not echo their message keys,
				// so check each pairing when editing.
				EventBus.submitSerial(new DeleteTask(NodeType.SC_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_PercRate")) == 0) // Percolation Rate
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_PercRate"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.PR_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_StorageCoef")) == 0) // Storage Coefficient
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_StorageCoef"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.STORE_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_MoistureDef")) == 0) // Moisture Deficit
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_MoistureDef"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Moisture deficit uses MOISTURE_DEFICIT_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.MOISTURE_DEFICIT_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Impervious")) == 0) // Impervious Area
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Impervious"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Impervious area maps to IMP_AREA_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.IMP_AREA_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_ScsCurve")) == 0) // SCS Curve Number
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_ScsCurve"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// The SCS curve number label maps to SCSCURVE_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.SCSCURVE_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Elev")) == 0) // Elevation
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Elev"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Elevation grids use ELEV_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.ELEV_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Cold")) == 0) // Cold Content
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Cold"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Cold content uses COLDCONTENT_GRIDS, while the next branch, keyed by
				// PE1_Grid_ColdAti, uses COLDATI_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.COLDCONTENT_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_ColdAti")) == 0) // Cold Content ATI
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_ColdAti"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.COLDATI_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_MeltAti")) == 0) // Melt ATI
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_MeltAti"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Melt ATI uses MELTATI_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.MELTATI_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_LiquidWater")) == 0) // Liquid Water Equivalent
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_LiquidWater"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Liquid water equivalent maps to LWE_GRIDS and snow water equivalent, next, to
				// SWE_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.LWE_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_SnowWater")) == 0) // Snow Water Equivalent
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_SnowWater"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.SWE_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_WaterContent")) == 0) // Water Content
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_WaterContent"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Water content and water potential map to WATER_CONTENT_GRIDS and
				// WATER_POTENTIAL_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.WATER_CONTENT_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_WaterPotential")) == 0) // Water Potential
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_WaterPotential"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.WATER_POTENTIAL_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_AirPressure")) == 0) // Air Pressure
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_AirPressure"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Air pressure, humidity and wind speed are GRIDSETS types, like precipitation and
				// temperature above.
				EventBus.submitSerial(new DeleteTask(NodeType.AIR_PRESSURE_GRIDSETS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Humidity")) == 0) // Humidity
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Humidity"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.HUMIDITY_GRIDSETS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Windspeed")) == 0) // Wind Speed
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Windspeed"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Wind speed uses WINDSPEED_GRIDSETS.
				EventBus.submitSerial(new DeleteTask(NodeType.WINDSPEED_GRIDSETS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Energy")) == 0) // Energy
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Energy"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Energy, albedo and snow depth map to ENERGY_GRIDS, ALBEDO_GRIDS and
				// SNOW_DEPTH_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.ENERGY_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Albedo")) == 0) // Albedo
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Albedo"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.ALBEDO_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_SnowDepth")) == 0) // Snow Depth
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_SnowDepth"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.SNOW_DEPTH_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_FlowLength")) == 0) // Flow Length
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_FlowLength"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Flow length, slope and aspect use FLOW_LENGTH_GRIDS, SLOPE_GRIDS and
				// ASPECT_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.FLOW_LENGTH_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Slope")) == 0) // Slope
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Slope"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.SLOPE_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Aspect")) == 0) // Aspect
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Aspect"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.ASPECT_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_PrecipFreq")) == 0) // Precipitation Frequency
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_PrecipFreq"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// The precipitation frequency, normal, storm duration and time-to-peak labels each
				// have their own PRECIPITATION_* grid type.
				EventBus.submitSerial(new DeleteTask(NodeType.PRECIPITATION_FREQUENCY_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_PrecipNorm")) == 0) // Precipitation Normal
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_PrecipNorm"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.PRECIPITATION_NORMAL_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_PrecipDuration")) == 0) // Precipitation Storm Duration
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_PrecipDuration"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				EventBus.submitSerial(new DeleteTask(NodeType.PRECIPITATION_STORM_DURATION_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_PrecipTimeToPeak")) == 0) // Precipitation Storm Time To Peak
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_PrecipTimeToPeak"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Storm time to peak uses PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS.
				EventBus.submitSerial(new DeleteTask(NodeType.PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS, script));
			}
			else if (selected.compareTo(Messages.getText("PE1_Grid_Roughness")) == 0) // Roughness
			{
				if (getMode() == 0)
				{
					ProjectListTreeNode ngNode = getTree().findNodeByName(Messages.getText("PE1_Grid_Roughness"));
					ProjectTreeModel model = (ProjectTreeModel) getTree().getModel();
					TreePath tpath = new TreePath(model.getPathToRoot(ngNode));
					getTree().setSelectionPath(tpath);
				}
				// Roughness is the final case; a label matching none of the branches falls
				// through, so the user's confirmation is given but no task is submitted.
				EventBus.submitSerial(new DeleteTask(NodeType.ROUGHNESS_GRIDS, script));
			}
		}
	}
}
