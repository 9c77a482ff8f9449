/*
 * Removes a named grid from the project tree and prunes folders it leaves empty. run maps gridType
 * to a localized category label through Messages, and asks the project tree for that grid category
 * node. It then removes the first child whose record name compares equal to nodeName under the
 * DataUtil comparator. The panel is marked busy only around that removal, and a failure there is
 * logged, not thrown. When the category held just the removed grid, the category node is dropped,
 * and then the top grid folder too if that leaves it empty.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.model.data.grid.DataType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which contains tasks to remove a grid node from the explorer tree
 *
 */
public class RemoveGridNodeTask extends ExplorerTask {

	/**
	 * name for grid node
	 */
	private String nodeName;

	/**
	 * grid data type
	 */
	private DataType gridType;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name for grid node
	 * @param type
	 *            grid data type
	 */
	public RemoveGridNodeTask(String name, DataType type) {
		this.nodeName = name;
		this.gridType = type;
	}

	/**
	 * Remove Grid node
	 */
	public void run() {
		// Every removal below goes through this model rather than editing nodes directly.
		ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
		ProjectListTreeNode grid = null;
		// Each DataType maps to one message key, and a type not listed leaves grid null so the
		// task does nothing; for example, DataType.SLOPE looks up the category labelled by
		// PE1_Grid_Slope.
		if (gridType.equals(DataType.PRECIPITATION)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Precip"));
		} else if (gridType.equals(DataType.TEMPERATURE)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Temp"));
		} else if (gridType.equals(DataType.RADIATION)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Radiation"));
		} else if (gridType.equals(DataType.CROP_COEFFICIENT)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Crops"));
		} else if (gridType.equals(DataType.STORAGE_CAPACITY)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_StorageCapacity"));
		} else if (gridType.equals(DataType.PERCOLATION_RATE)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_PercRate"));
		} else if (gridType.equals(DataType.STORAGE_COEFFICIENT)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_StorageCoef"));
		} else if (gridType.equals(DataType.MOISTURE_DEFICIT)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_MoistureDef"));
		} else if (gridType.equals(DataType.IMPERVIOUS_AREA)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Impervious"));
		} else if (gridType.equals(DataType.SCS_CURVE_NUMBER)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_ScsCurve"));
		} else if (gridType.equals(DataType.ELEVATION)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Elev"));
		} else if (gridType.equals(DataType.COLD_CONTENT)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Cold"));
		} else if (gridType.equals(DataType.COLD_CONTENT_ATI)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_ColdAti"));
		} else if (gridType.equals(DataType.MELT_RATE_ATI)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_MeltAti"));
		} else if (gridType.equals(DataType.LIQUID_WATER_CONTENT)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_LiquidWater"));
		} else if (gridType.equals(DataType.SNOW_WATER_EQUIVALENT)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_SnowWater"));
		} else if (gridType.equals(DataType.WATER_CONTENT)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_WaterContent"));
		} else if (gridType.equals(DataType.WATER_POTENTIAL)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_WaterPotential"));
		} else if (gridType.equals(DataType.AIR_PRESSURE)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_AirPressure"));
		} else if (gridType.equals(DataType.HUMIDITY)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Humidity"));
		} else if (gridType.equals(DataType.WIND_SPEED)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Windspeed"));
		} else if (gridType.equals(DataType.ENERGY)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Energy"));
		} else if (gridType.equals(DataType.ALBEDO)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Albedo"));
		} else if (gridType.equals(DataType.SNOW_DEPTH)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_SnowDepth"));
		} else if (gridType.equals(DataType.FLOW_LENGTH)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_FlowLength"));
		} else if (gridType.equals(DataType.SLOPE)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Slope"));
		} else if (gridType.equals(DataType.ASPECT)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Aspect"));
		} else if (gridType.equals(DataType.PRECIPITATION_FREQUENCY)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_PrecipFreq"));
		} else if (gridType.equals(DataType.PRECIPITATION_NORMAL)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_PrecipNorm"));
		} else if (gridType.equals(DataType.PRECIPITATION_STORM_DURATION)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_PrecipDuration"));
		} else if (gridType.equals(DataType.PRECIPITATION_STORM_TIME_TO_PEAK)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_PrecipTimeToPeak"));
		} else if (gridType.equals(DataType.ROUGHNESS)) {
			grid = getProjectTree().findGridChild(Messages.getMessage("PE1_Grid_Roughness"));
		}

		// grid is null either for an unlisted type or when the tree has no category with that
		// label, and both cases skip all removal.
		if (grid != null) {
			ProjectListTreeNode grids = null;
			// The child count is read before removal, so childCount of 1 later means the folder
			// held only the removed grid. If no child matched the name, the folder still holds
			// its child and is kept.
			int childCount = grid.getChildCount();
			// Children are scanned in order and only the first name match is removed, so a
			// duplicate name later in the same category stays.
			for (int i = 0; i < childCount; i++) {
				grids = (ProjectListTreeNode) grid.getChildAt(i);
				hms.NodeData userObject = (hms.NodeData) grids.getUserObject();
				// Names are compared with the DataUtil comparator rather than String.equals, the
				// same rule the other removal tasks in this package use.
				if (hms.model.data.DataUtil.getComparator().compare(nodeName, userObject.getRecord().getName()) == 0) {
					// setBusy(false) sits in finally, so an exception in the removal does not
					// leave the panel busy.
					getPanel().setBusy(true);
					try {
						model.removeNodeFromParent(grids);
					} catch (Exception e) {
						// The failure is logged at SEVERE and swallowed, so the folder cleanup
						// below still runs.
						Logger.getAnonymousLogger().log(Level.SEVERE, e, e::getMessage);
					} finally {
						getPanel().setBusy(false);
					}
					// The child list has shifted after the removal, so continuing with the
					// original count could index past its end.
					break;
				}
			}
			// Example: a category with one child named A and nodeName A gives childCount 1 and 0
			// children afterwards, so the category goes; with two children childCount is 2, and
			// the category stays after the removal.
			if (childCount == 1 && grid.getChildCount() == 0) {
				// This removal is outside the try block, so an exception here propagates out of
				// run.
				model.removeNodeFromParent(grid);
				// The top grid folder is looked up only after the category is gone, so its child
				// count already reflects that removal.
				ProjectListTreeNode gridFolder = getProjectTree().findRootChild(Messages.getMessage("PE1_GRID"));
				if (gridFolder.getChildCount() == 0) {
					model.removeNodeFromParent(gridFolder);
				}
			}
		}
	}
}
