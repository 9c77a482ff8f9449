/*
 * Offers a copy of a grid data set chosen in the project explorer. It takes the selected node's
 * element name as the grid name and its parent node's name as the category. It matches that
 * category against a fixed set of message texts to pick a DataType. It then asks the project's
 * grid data for the CropGrid with that name and type. When one is found, a CopyComponentDialog is
 * built for it over the main frame; otherwise nothing is shown.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.gui.CopyComponentDialog;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;

import java.awt.event.ActionEvent;

/**
 * Action to copy a grid data set.
 *
 */
public class GridCopyAction extends ExplorerAction
{

	
	/**
	 * Uses the text for key PE1_Popup_Grid_Copy as the action's name.
	 */
	public GridCopyAction(){
		super(Messages.getText("PE1_Popup_Grid_Copy"));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The explorer's busy flag is cleared before any lookup, so it is reset even when no grid
		// is found and no dialog opens.
		getExplorer().setBusy(false);
		
		// The selected node is taken to be a grid node; its element name is the grid name looked
		// up below.
		ProjectListTreeNode child = (ProjectListTreeNode)getTree().getSelectionPath().getLastPathComponent();
		NodeData childData = (NodeData)child.getUserObject();
		String objectName = childData.getElement().getName();

		//get the data category for the object
		ProjectListTreeNode parent = (ProjectListTreeNode)child.getParent();
		childData = (NodeData)parent.getUserObject();
		String dataCategory = childData.getElement().getName();
		
		// Stays null when the category matches no label or the registry has no grid with that name
		// and type.
		CropGrid grid = null;
		
		// Branches are tested in order and the first exact text match wins; each calls findGrid on
		// the registry's grid data with the same name and a different DataType. Example: node
		// Storm1 under the category named by PE1_Grid_Precip gives findGrid("Storm1",
		// PRECIPITATION).
		if (dataCategory.compareTo(Messages.getText("PE1_Grid_Precip")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.PRECIPITATION);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Temp")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.TEMPERATURE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Radiation")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.RADIATION);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Crops")) == 0)
		{
			// A new grid category needs both a label key and a branch in this chain; nodes under a
			// category with no branch copy nothing.
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.CROP_COEFFICIENT);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_StorageCapacity")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.STORAGE_CAPACITY);
		}
		//Properties
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_PercRate")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.PERCOLATION_RATE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_StorageCoef")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.STORAGE_COEFFICIENT);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_MoistureDef")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.MOISTURE_DEFICIT);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Impervious")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.IMPERVIOUS_AREA);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_ScsCurve")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.SCS_CURVE_NUMBER);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Elev")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.ELEVATION);
		}
		//Snow
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Cold")) == 0)
		{
			// COLD_CONTENT and COLD_CONTENT_ATI are separate types reached through separate
			// labels, PE1_Grid_Cold and PE1_Grid_ColdAti.
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.COLD_CONTENT);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_ColdAti")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.COLD_CONTENT_ATI);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_MeltAti")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.MELT_RATE_ATI);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_LiquidWater")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.LIQUID_WATER_CONTENT);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_SnowWater")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.SNOW_WATER_EQUIVALENT);
		}
		//States
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_WaterContent")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.WATER_CONTENT);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_WaterPotential")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.WATER_POTENTIAL); 
		}
		//Other
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_AirPressure")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.AIR_PRESSURE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Humidity")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.HUMIDITY);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Windspeed")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.WIND_SPEED);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Energy")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.ENERGY);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Albedo")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.ALBEDO);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_SnowDepth")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.SNOW_DEPTH);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_FlowLength")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.FLOW_LENGTH);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Slope")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.SLOPE);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Aspect")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.ASPECT);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_PrecipFreq")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.PRECIPITATION_FREQUENCY);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_PrecipNorm")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.PRECIPITATION_NORMAL);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_PrecipDuration")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.PRECIPITATION_STORM_DURATION);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_PrecipTimeToPeak")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.PRECIPITATION_STORM_TIME_TO_PEAK);
		}
		else if (dataCategory.compareTo(Messages.getText("PE1_Grid_Roughness")) == 0)
		{
			grid = ProjectDataRegistry.getGridData().findGrid(objectName, DataType.ROUGHNESS);
		}
		
		// Only a found grid gets a dialog; a failed match ends the action without any message.
		if (grid != null)
		{
			// The dialog is owned by the main frame and given the grid at construction, and
			// buildUi is then called on it; the reference is not kept.
			CopyComponentDialog dialog = new CopyComponentDialog(Hms.hmsFrame(), grid);
			dialog.buildUi();
		}
		
		
		
	}

}
