/*
 * Popup action that validates the grid selected in the project tree. It reads the grid name from
 * the selected node and the grid type label from that node's parent. It then maps the label to a
 * DataType by comparing it with localized message texts, looks the grid up in the project's grid
 * registry, and opens a validation dialog on a data store built from it. A current selection and a
 * type folder directly above the grid node are preconditions.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.gui.ItemValidationDialog;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.dss.DataStore;
import hms.model.data.grid.DataType;
import hms.model.data.grid.CropGrid;

import java.awt.event.ActionEvent;

/**
 * Reaches the tree through ExplorerAction's static accessors on the application frame, so it holds
 * no state of its own.
 */
public class ValidateGridAction extends ExplorerAction
{
	public ValidateGridAction ()
	{
		// The popup label comes from the message bundle, so it follows the active locale.
		super(Messages.getText("PE1_Popup_Grid_Validate"));
	}

	@Override
	public void actionPerformed (ActionEvent e)
	{
		// Reads the selection path without a null check, so the action needs a selected grid node
		// when fired.
		ProjectListTreeNode selection = (ProjectListTreeNode) getTree().getSelectionPath().getLastPathComponent();

		// First we find the grid and grid type names.
		String gridName = ((NodeData) selection.getUserObject()).getElement().getName();
		ProjectListTreeNode parent = (ProjectListTreeNode) selection.getParent();
		// The parent is the grid-type folder, whose element name is the localized type label that
		// toGridType decodes.
		String typeName = ((NodeData) parent.getUserObject()).getElement().getName();

		// Build a grid wrapper for the selected grid and validate it.
		CropGrid grid = ProjectDataRegistry.getGridData().getGrid(gridName, toGridType(typeName));

		// DataStore.create wraps the grid for the dialog; constructing the dialog is the whole
		// validation step here, and no result is read back.
		new ItemValidationDialog(DataStore.create(grid));
	}

	/**
	 * Maps a localized folder label to a grid DataType by testing each message text in turn;
	 * compareTo returning 0 means exact, case-sensitive equality. For example, a label equal to
	 * the PE1_Grid_Temp text returns TEMPERATURE.
	 */
	private static DataType toGridType (String s)
	{
		if (s.compareTo(Messages.getText("PE1_Grid_Precip")) == 0) {
			return DataType.PRECIPITATION;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Temp")) == 0) {
			return DataType.TEMPERATURE;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Radiation")) == 0) {
			return DataType.RADIATION;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Crops")) == 0) {
			return DataType.CROP_COEFFICIENT;
		} else if (s.compareTo(Messages.getText("PE1_Grid_StorageCapacity")) == 0) {
			return DataType.STORAGE_CAPACITY;
		} else if (s.compareTo(Messages.getText("PE1_Grid_PercRate")) == 0) {
			return DataType.PERCOLATION_RATE;
		} else if (s.compareTo(Messages.getText("PE1_Grid_StorageCoef")) == 0) {
			return DataType.STORAGE_COEFFICIENT;
		} else if (s.compareTo(Messages.getText("PE1_Grid_MoistureDef")) == 0) {
			return DataType.MOISTURE_DEFICIT;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Impervious")) == 0) {
			return DataType.IMPERVIOUS_AREA;
		} else if (s.compareTo(Messages.getText("PE1_Grid_ScsCurve")) == 0) {
			return DataType.SCS_CURVE_NUMBER;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Elev")) == 0) {
			return DataType.ELEVATION;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Cold")) == 0) {
			return DataType.COLD_CONTENT;
		} else if (s.compareTo(Messages.getText("PE1_Grid_ColdAti")) == 0) {
			return DataType.COLD_CONTENT_ATI;
		} else if (s.compareTo(Messages.getText("PE1_Grid_MeltAti")) == 0) {
			return DataType.MELT_RATE_ATI;
		} else if (s.compareTo(Messages.getText("PE1_Grid_LiquidWater")) == 0) {
			return DataType.LIQUID_WATER_CONTENT;
		} else if (s.compareTo(Messages.getText("PE1_Grid_SnowWater")) == 0) {
			return DataType.SNOW_WATER_EQUIVALENT;
		} else if (s.compareTo(Messages.getText("PE1_Grid_WaterContent")) == 0) {
			return DataType.WATER_CONTENT;
		} else if (s.compareTo(Messages.getText("PE1_Grid_WaterPotential")) == 0) {
			return DataType.WATER_POTENTIAL;
		} else if (s.compareTo(Messages.getText("PE1_Grid_AirPressure")) == 0) {
			return DataType.AIR_PRESSURE;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Humidity")) == 0) {
			return DataType.HUMIDITY;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Windspeed")) == 0) {
			return DataType.WIND_SPEED;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Energy")) == 0) {
			return DataType.ENERGY;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Albedo")) == 0) {
			return DataType.ALBEDO;
		} else if (s.compareTo(Messages.getText("PE1_Grid_SnowDepth")) == 0) {
			return DataType.SNOW_DEPTH;
		} else if (s.compareTo(Messages.getText("PE1_Grid_FlowLength")) == 0) {
			return DataType.FLOW_LENGTH;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Slope")) == 0) {
			return DataType.SLOPE;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Aspect")) == 0) {
			return DataType.ASPECT;
		} else if (s.compareTo(Messages.getText("PE1_Grid_PrecipFreq")) == 0) {
			return DataType.PRECIPITATION_FREQUENCY;
		} else if (s.compareTo(Messages.getText("PE1_Grid_PrecipNorm")) == 0) {
			return DataType.PRECIPITATION_NORMAL;
		} else if (s.compareTo(Messages.getText("PE1_Grid_PrecipDuration")) == 0) {
			return DataType.PRECIPITATION_STORM_DURATION;
		} else if (s.compareTo(Messages.getText("PE1_Grid_PrecipTimeToPeak")) == 0) {
			return DataType.PRECIPITATION_STORM_TIME_TO_PEAK;
		} else if (s.compareTo(Messages.getText("PE1_Grid_Roughness")) == 0) {
			return DataType.ROUGHNESS;
		} else {
			// A label matching none of the known texts, such as one from another locale's bundle,
			// falls through to UNKNOWN, which is still passed to the registry lookup.
			return DataType.UNKNOWN;
		}
	}
}
