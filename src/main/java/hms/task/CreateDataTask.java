/*
 * Creates one new named entry of the kind given by a NodeType: a basin, met or control model in
 * the project, a time-series gage, a paired-data table or a terrain, each through the matching
 * DataStore service. execute walks an if/else chain that fixes the GageType or PairedDataType for
 * each node type, then passes the same type to addParameterGrid, which adds a gridded parameter
 * only when DataType.fromPlugin maps the type to a known grid kind. The task implements Callable
 * so it can be handed to an executor, and call only forwards to execute. Failures are reported
 * through ErrorProcessor and turned into a -1 result instead of being thrown.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.NodeType;
import hms.geo.MathUtil;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;

import java.util.concurrent.Callable;

/**
 * Creates a new data entry.
 */
public class CreateDataTask implements Callable
{
	/**
	 * Specifies the type of data entry to create.
	 */
	private final NodeType type;

	/**
	 * The unique name of the data entry to create.
	 */
	private final String name;

	/**
	 * The description of the data entry to create.
	 */
	private final String description;

	/**
	 * Creates a new CreateDataTask.
	 *
	 * @param type specifies the type of data entry to create
	 * @param name the unique name of the data entry to create
	 * @param description the description of the data entry to create
	 */
	public CreateDataTask(final NodeType type, final String name, final String description)
	{
		// Nothing is checked here; the values reach the DataStore services unchanged when execute
		// runs.
		this.type = type;
		this.name = name;
		this.description = description;
	}

	/**
	 * Returns 0 once the matching branch and the grid step both finish. A type that matches no
	 * branch creates nothing in the chain but still reaches addParameterGrid, and a type that
	 * matches a branch and also maps to a grid kind gets both entries.
	 */
	public Integer execute() throws Exception
	{
		try
		{
			// The three model types are created in the project, and the same false flag is passed
			// for basin, met and control.
			if (type.equals(NodeType.BASIN))
			{
				DataStore.getProject().createNewBasin(name, description, false);
			}
			else if (type.equals(NodeType.MET))
			{
				DataStore.getProject().createNewMet(name, description, false);
			}
			else if (type.equals(NodeType.CONTROL))
			{
				DataStore.getProject().createNewControl(name, description, false);
			}
			else if (type.equals(NodeType.TS_PRECIP_GAGE))
			{
				// Each gage branch differs only in the GageType passed to createGage, so a new
				// gage node type needs one more branch with its GageType.
				DataStore.getGageData().createGage(name, description, GageType.PRECIP_GAGE);
			}
			else if (type.equals(NodeType.TS_DISCHARGE_GAGE))
			{
				// Node type names need not match gage type names: TS_DISCHARGE_GAGE gives
				// FLOW_GAGE here, and TS_SOLAR_GAGE below gives RADIATION.
				DataStore.getGageData().createGage(name, description, GageType.FLOW_GAGE);
			}
			else if (type.equals(NodeType.TS_STAGE_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.STAGE_GAGE);
			}
			else if (type.equals(NodeType.TS_CROP_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.CROP_COEFFICIENT);
			}
			else if (type.equals(NodeType.TS_SOLAR_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.RADIATION);
			}
			else if (type.equals(NodeType.TS_TEMPERATURE_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.TEMPERATURE_GAGE);
			}
			else if (type.equals(NodeType.TS_SWE_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.SWE_GAGE);
			}
			else if (type.equals(NodeType.TS_WINDSPEED_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.WINDSPEED);
			}
			else if (type.equals(NodeType.TS_SEDIMENT_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.SEDIMENT_LOAD);
			}
			else if (type.equals(NodeType.TS_CONCENTRATION_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.CONCENTRATION);
			}
			else if (type.equals(NodeType.TS_AIR_PRESSURE_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.AIR_PRESSURE);
			}
			else if (type.equals(NodeType.TS_HUMIDITY_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.HUMIDITY);
			}
			else if (type.equals(NodeType.TS_ALTITUDE_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.ALTITUDE);
			}
			else if (type.equals(NodeType.TS_PERCENT_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.PERCENT);
			}
			else if (type.equals(NodeType.TS_ET_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.ET_GAGE);
			}
			else if (type.equals(NodeType.TS_SUNSHINE_GAGE))
			{
				DataStore.getGageData().createGage(name, description, GageType.SUNSHINE_HOURS);
			}
			else if (type.equals(NodeType.SD_FUNCTION))
			{
				// Paired-data branches pass the description as the second argument and pick only
				// the table kind; as with gages the names differ, so SD_FUNCTION gives
				// STORAGE_OUTFLOW_TABLE and ED_FUNCTION gives STAGE_FLOW_TABLE.
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.STORAGE_OUTFLOW_TABLE);
			}
			else if (type.equals(NodeType.ES_FUNCTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.ELEVATION_STORAGE_TABLE);
			}
			else if (type.equals(NodeType.EA_FUNCTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.ELEVATION_AREA_TABLE);
			}
			else if (type.equals(NodeType.ED_FUNCTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.STAGE_FLOW_TABLE);
			}
			else if (type.equals(NodeType.UH_CURVES))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.UHG_TABLE);
			}
			else if (type.equals(NodeType.SG_CURVES))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.PERCENT_TABLE);
			}
			else if (type.equals(NodeType.CROSS_SECTIONS))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.DISTANCE_ELEVATION_TABLE);
			}
			else if (type.equals(NodeType.INFLOW_LAG_FUNCTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.INFLOW_LAG_TABLE);
			}
			else if (type.equals(NodeType.OUTFLOW_K_FUNCTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.OUTFLOW_K_TABLE);
			}
			else if (type.equals(NodeType.ID_FUNCTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.INFLOW_DIVERSION_TABLE);
			}
			else if (type.equals(NodeType.EW_FUNCTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.ELEVATION_WIDTH_TABLE);
			}
			else if (type.equals(NodeType.EWP_FUNCTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.ELEVATION_PERIMETER_TABLE);
			}
			else if (type.equals(NodeType.DP_FUNCTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.DIAMETER_PERCENT_TABLE);
			}
			else if (type.equals(NodeType.DURP_FUNCTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.DURATION_PRECIP);
			}
			else if (type.equals(NodeType.ATI_MELTRATE))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.ATI_MELTRATE);
			}
			else if (type.equals(NodeType.ATI_COLDRATE))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.ATI_COLDRATE);
			}
			else if (type.equals(NodeType.PERCENT_PATTERN))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.PERCENT_PATTERN);
			}
			else if (type.equals(NodeType.PARAMETER_VALUE_PATTERN))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.PARAMETER_VALUE_PATTERN);
			}
			else if (type.equals(NodeType.STORAGE_PATTERN))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.STORAGE_PATTERN);
			}
			else if (type.equals(NodeType.ELEVATION_PATTERN))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.ELEVATION_PATTERN);
			}
			else if (type.equals(NodeType.DAILY_ELEVATION_PATTERN))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.DAILY_ELEVATION_PATTERN);
			}
			else if (type.equals(NodeType.PROBABILITY_DISTRIBUTION))
			{
				DataStore.getPairedDataContainer().createPairedData(name, description, PairedDataType.PROBABILITY_DISTRIBUTION);
			}
			else if (type.equals(NodeType.TERRAIN))
			{
				// The task manager builds the terrain from the name alone, so the description has
				// to be applied afterwards.
				final MathUtil terrain = DataStore.getTaskManager().createTerrain(name);
				// A null description is skipped, which leaves whatever description createTerrain
				// gave the terrain.
				if (description != null)
				{
					terrain.setDescription(description);
				}
			}

			// types that map to a parameter grid also get a grid entry
			addParameterGrid(type, name, description);

			// Reached only when no call above threw.
			return 0;
		}
		catch (final Exception e)
		{
			// Only Exception is caught, so an Error thrown by a DataStore service still propagates
			// out of execute and call.
			ErrorProcessor.notifyError(e);
			return -1;
		}
	}

	/**
	 * Adds a parameter grid.
	 *
	 * @param nodeType the type of the data entry to add
	 * @param name the unique name the parameter grid will have
	 * @param description the description the parameter grid will have
	 */
	private static void addParameterGrid(final NodeType nodeType, final String name, final String description)
	{
		// DataType.fromPlugin decides whether the node type has a gridded counterpart, and UNKNOWN
		// means it has none.
		final DataType dataType = DataType.fromPlugin(nodeType);
		if (dataType.equals(DataType.UNKNOWN))
		{
			// Returning here is the normal path for node types without a grid kind, so no grid is
			// added for them.
			return;
		}

		// The grid is built, described and then added to the shared grid collection; unlike the
		// terrain branch, the description is set even when it is null.
		final CropGrid cropGrid = CropGrid.create(name, dataType);
		cropGrid.setDescription(description);
		DataStore.getGridData().addGrid(cropGrid);
	}

	/**
	 * Callable is used raw, so the Integer from execute comes back as an Object, and an executor's
	 * Future yields 0 or -1 unless an Error escapes.
	 */
	@Override
	public Object call() throws Exception
	{
		return execute();
	}
}
