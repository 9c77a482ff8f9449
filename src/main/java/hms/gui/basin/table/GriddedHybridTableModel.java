/*
 * Table model for gridded hybrid snow parameters, with one HybridParameterSet per row and fifteen
 * fixed column indices: 0 is the subbasin name, 1 the initialization choice, 2 to 6 the initial
 * grids and 7 to 14 the numeric parameters. reload rebuilds the column names for the basin's unit
 * system and then defers to the superclass reload. getValueAt, setValueAt and isCellModified all
 * dispatch on the same index order. That order must match both title arrays and the panel that
 * finds columns by those titles.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.snow.HybridSnowParameterType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GriddedHybridTableModel extends AbstractRecordTableModel
{
	GriddedHybridTableModel(ComputationBuilder context)
	{
		super(context);
	}


	@Override
	public void reload()
	{
		// Unit system 1 picks the _Usc titles and any other value the _Metric titles. Six titles
		// differ, but the positions are the same, so one index dispatch serves both arrays.
		if (basinManager.getUnitSystem() == 1)
		{
			columnNames = new String[]{Messages.getString("Global_GriddedHybrid_Subbasin"),
			                           Messages.getString("Global_GriddedHybrid_Initialization"),
			                           Messages.getString("Global_GriddedHybrid_InitSwe"),
			                           Messages.getString("Global_GriddedHybrid_InitLiquid"),
			                           Messages.getString("Global_GriddedHybrid_InitAlbedo"),
			                           Messages.getString("Global_GriddedHybrid_InitAti"),
			                           Messages.getString("Global_GriddedHybrid_InitHeatDeficit"),
			                           Messages.getString("Global_GriddedHybrid_RainThresh_Usc"),
			                           Messages.getString("Global_GriddedHybrid_SnowThresh_Usc"),
			                           Messages.getString("Global_GriddedHybrid_BaseTemp_Usc"),
			                           Messages.getString("Global_GriddedHybrid_MeltFactor_Usc"),
			                           Messages.getString("Global_GriddedHybrid_MaxNegativeMeltFactor_Usc"),
			                           Messages.getString("Global_GriddedHybrid_AtiCoefficient"),
			                           Messages.getString("Global_GriddedHybrid_WindFunction_Usc"),
			                           Messages.getString("Global_GriddedHybrid_WaterCapacity")};
		}
		else
		{
			columnNames = new String[]{Messages.getString("Global_GriddedHybrid_Subbasin"),
			                           Messages.getString("Global_GriddedHybrid_Initialization"),
			                           Messages.getString("Global_GriddedHybrid_InitSwe"),
			                           Messages.getString("Global_GriddedHybrid_InitLiquid"),
			                           Messages.getString("Global_GriddedHybrid_InitAlbedo"),
			                           Messages.getString("Global_GriddedHybrid_InitAti"),
			                           Messages.getString("Global_GriddedHybrid_InitHeatDeficit"),
			                           Messages.getString("Global_GriddedHybrid_RainThresh_Metric"),
			                           Messages.getString("Global_GriddedHybrid_SnowThresh_Metric"),
			                           Messages.getString("Global_GriddedHybrid_BaseTemp_Metric"),
			                           Messages.getString("Global_GriddedHybrid_MeltFactor_Metric"),
			                           Messages.getString("Global_GriddedHybrid_MaxNegativeMeltFactor_Metric"),
			                           Messages.getString("Global_GriddedHybrid_AtiCoefficient"),
			                           Messages.getString("Global_GriddedHybrid_WindFunction_Metric"),
			                           Messages.getString("Global_GriddedHybrid_WaterCapacity")};
		}

		// Column classes are filled before super.reload, all as String, so every cell is shown and
		// edited as text.
		columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);
		super.reload();
	}


	@Override
	public List<String> getColumnNames()
	{
		// Returns the labels of the eight parameter types in the order of columns 7 to 14, not the
		// fifteen display titles held in columnNames.
		return new ArrayList<>(Arrays.asList(HybridSnowParameterType.RAIN_THRESHOLD_TEMP.getLabel(false),
		                                     HybridSnowParameterType.SNOW_THRESHOLD_TEMP.getLabel(false),
		                                     HybridSnowParameterType.BASE_TEMPERATURE.getLabel(false),
		                                     HybridSnowParameterType.MELT_FACTOR.getLabel(false),
		                                     HybridSnowParameterType.MAX_NEGATIVE_MELT_FACTOR.getLabel(false),
		                                     HybridSnowParameterType.ATI_DECAY_FACTOR.getLabel(false),
		                                     HybridSnowParameterType.WIND_FUNCTION.getLabel(false),
		                                     HybridSnowParameterType.LIQUID_WATER_CAPACITY.getLabel(false)));
	}


	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Values arrive as Strings because every column class is String. Column 0 and indices
		// above 14 match no branch, so the subbasin name cannot be set here.
		HybridParameterSet parameterSet = ((HybridParameterSet) items.get(rowIndex));
		if (1 == columnIndex)
		{
			parameterSet.setInitialization((String) aValue);
		}
		else if (2 == columnIndex)
		{
			parameterSet.setInitialSweGrid((String) aValue);
		}
		else if (3 == columnIndex)
		{
			parameterSet.setInitialLiquidGrid((String) aValue);
		}
		else if (4 == columnIndex)
		{
			parameterSet.setInitialAlbedoGrid((String) aValue);
		}
		else if (5 == columnIndex)
		{
			parameterSet.setInitialAtiGrid((String) aValue);
		}
		else if (6 == columnIndex)
		{
			parameterSet.setInitialHeatDeficitGrid((String) aValue);
		}
		else if (7 == columnIndex)
		{
			parameterSet.setRainThresholdTemperature((String) aValue);
		}
		else if (8 == columnIndex)
		{
			parameterSet.setSnowTemperature((String) aValue);
		}
		else if (9 == columnIndex)
		{
			parameterSet.setBaseTemperature((String) aValue);
		}
		else if (10 == columnIndex)
		{
			parameterSet.setMeltFactor((String) aValue);
		}
		else if (11 == columnIndex)
		{
			parameterSet.setMaxNegativeMeltFactor((String) aValue);
		}
		else if (12 == columnIndex)
		{
			parameterSet.setAtiCoefficient((String) aValue);
		}
		else if (13 == columnIndex)
		{
			parameterSet.setWindFunction((String) aValue);
		}
		else if (14 == columnIndex)
		{
			parameterSet.setWaterCapacity((String) aValue);
		}
	}


	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		HybridParameterSet parameterSet = ((HybridParameterSet) items.get(rowIndex));

		// Any index outside 0 to 14 yields null.
		if (0 == columnIndex)
		{
			return parameterSet.getName();
		}
		else if (1 == columnIndex)
		{
			return parameterSet.getInitialization();
		}
		else if (2 == columnIndex)
		{
			return parameterSet.getInitialSweGrid();
		}
		else if (3 == columnIndex)
		{
			return parameterSet.getInitialLiquidGrid();
		}
		else if (4 == columnIndex)
		{
			return parameterSet.getInitialAlbedoGrid();
		}
		else if (5 == columnIndex)
		{
			return parameterSet.getInitialAtiGrid();
		}
		else if (6 == columnIndex)
		{
			return parameterSet.getInitialHeatDeficitGrid();
		}
		else if (7 == columnIndex)
		{
			return parameterSet.getRainThresholdTemperature();
		}
		else if (8 == columnIndex)
		{
			return parameterSet.getSnowTemperature();
		}
		else if (9 == columnIndex)
		{
			return parameterSet.getBaseTemperature();
		}
		else if (10 == columnIndex)
		{
			return parameterSet.getMeltFactor();
		}
		else if (11 == columnIndex)
		{
			return parameterSet.getMaxNegativeMeltFactor();
		}
		else if (12 == columnIndex)
		{
			return parameterSet.getAtiCoefficient();
		}
		else if (13 == columnIndex)
		{
			return parameterSet.getWindFunction();
		}
		else if (14 == columnIndex)
		{
			return parameterSet.getWaterCapacity();
		}
		else
		{
			return null;
		}
	}


	@Override
	public boolean isCellModified(int row, int col)
	{
		// Column 0 never counts as modified, while any index past 14 falls through to true.
		HybridParameterSet parameterSet = ((HybridParameterSet) items.get(row));

		if (0 == col)
		{
			return false;
		}
		else if (1 == col)
		{
			return parameterSet.isInitializationModified();
		}
		else if (2 == col)
		{
			return parameterSet.isSweGridModified();
		}
		else if (3 == col)
		{
			return parameterSet.isLiquidGridModified();
		}
		else if (4 == col)
		{
			return parameterSet.isAlbedoGridModified();
		}
		else if (5 == col)
		{
			return parameterSet.isAtiGridModified();
		}
		else if (6 == col)
		{
			return parameterSet.isHeatDeficitGridModified();
		}
		else if (7 == col)
		{
			return parameterSet.isRainThresholdModified();
		}
		else if (8 == col)
		{
			return parameterSet.isSnowTemperatureModified();
		}
		else if (9 == col)
		{
			return parameterSet.isBaseTemperatureModified();
		}
		else if (10 == col)
		{
			return parameterSet.isMeltFactorModified();
		}
		else if (11 == col)
		{
			return parameterSet.isMaxNegativeMeltFactorModified();
		}
		else if (12 == col)
		{
			return parameterSet.isAtiCoefficientModified();
		}
		else if (13 == col)
		{
			return parameterSet.isWindFunctionModified();
		}
		else if (14 == col)
		{
			return parameterSet.isWaterCapacityModified();
		}
		return true;
	}


	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// The subbasin name is never editable. Example: with the Defaults choice selected, columns
		// 2 to 6 are locked, but columns 1 and 9 stay editable, so the user can still switch away
		// from the defaults.
		if (columnIndex == 0)
		{
			return false;
		}

		// the initial value columns are locked while the defaults are selected
		return !((HybridParameterSet) items.get(rowIndex)).getInitialization().equals(Messages
				                                                         .getString("Global_GriddedHybrid_InitialValues_Defaults"))
		       || (columnIndex != 2 && columnIndex != 3 && columnIndex != 4 && columnIndex != 5 && columnIndex != 6);
	}

}
