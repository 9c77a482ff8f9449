/*
 * Deletes one named item from the project's stored data, choosing the store and data category from
 * the node type given at construction. Most types map to a gage, paired-data or grid category and
 * delete by name plus that category through the matching DataStore manager; basin, met and control
 * entries go through the project, and terrain through the task manager. Zone configurations and
 * break points act instead on a basin model supplied through setValue, which must be called before
 * execute because the value is cleared after every run. Failures come back as -1, everything else
 * as 0.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.Hms;
import hms.NodeType;
import hms.map.MapPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;

import java.util.Optional;
import java.util.concurrent.Callable;

public class DeleteTask implements Callable
{
	/**
	 * Selects the single branch of execute that runs; a type matched by no branch deletes nothing
	 * and still yields 0.
	 */
	private final NodeType type;
	private final String name;
	/**
	 * Basin model needed only by the zone-configuration and break-point branches; null until
	 * setValue is called, and reset to null when execute finishes, whether it succeeds, fails or
	 * returns early.
	 */
	private Object value = null;

	/**
	 * Only stores its arguments; nothing is looked up or checked until execute runs.
	 */
	public DeleteTask(final NodeType type, final String name)
	{
		this.type = type;
		this.name = name;
	}

	/**
	 * Must be called before each execute for ZONE_CONFIGURATION (a BasinModel3) or BREAK_POINT (a
	 * BasinModel2), because execute discards the value afterwards.
	 */
	public void setValue(final Object value)
	{
		this.value = value;
	}

	/**
	 * Compares the type against each node type in turn with equals and runs the first matching
	 * delete. Returns 0 when the chain completes, including when no type matches, and -1 when the
	 * value has the wrong class or any Throwable escapes a branch. A null type throws a
	 * NullPointerException at the first comparison, which is caught, reported and turned into -1.
	 */
	public Integer execute() throws Exception
	{
		try {
			// Terrain, basin, met and control deletions take only the name; the gage, paired-data
			// and grid branches also pass a category constant.
			if (this.type.equals(NodeType.TERRAIN)) {
				// When a map panel exists, its layer cache is cleared before the terrain is
				// removed by name; with no panel, only the removal runs.
				Optional.ofNullable(Hms.hmsFrame().getMapPanel()).ifPresent(MapPanel::clearLayerCache);
				DataStore.getTaskManager().removeTerrainByName(this.name);
			}
			else if (this.type.equals(NodeType.BASIN)) {
				DataStore.getProject().deleteBasin(this.name);
			}
			else if (this.type.equals(NodeType.ZONE_CONFIGURATION)) {
				// Declared outside the cast's try so a value of the wrong class can be rejected
				// before any model is acquired.
				final BasinModel3 basinModel;
				try {
					basinModel = (BasinModel3)this.value;
				}
				catch (ClassCastException e) {
					// A value of another class returns -1 without notifying the error processor. A
					// null value passes the cast and then fails at acquireModel, which the outer
					// catch reports as -1.
					return -1;
				}
				// The acquired model must be handed back through release on every path, so the
				// removal sits in a try whose finally releases it.
				final BasinModel2 model = basinModel.acquireModel();
				try {
					// A NullPointerException raised by the lookup or the removal is swallowed and
					// the branch returns 0; any other exception still reaches the outer catch
					// after release has run.
					model.removeZoneConfiguration(model.getZoneConfiguration(this.name));
				}
				catch (NullPointerException ex) {}
				finally {
					basinModel.release();
				}
			}
			else if (this.type.equals(NodeType.BREAK_POINT)) {
				((BasinModel2)this.value).getBreakPoints().removeBreakPoint(this.name);
			}
			else if (this.type.equals(NodeType.MET)) {
				DataStore.getProject().deleteMet(this.name);
			}
			else if (this.type.equals(NodeType.CONTROL)) {
				DataStore.getProject().deleteControl(this.name);
			}
			else if (this.type.equals(NodeType.TS_PRECIP_GAGE)) {
				// Each gage branch passes the same name with a different GageType, so supporting a
				// new gage node type means adding one branch that names its category.
				DataStore.getGageManager().deleteGage(this.name, GageType.PRECIP_GAGE);
			}
			else if (this.type.equals(NodeType.TS_DISCHARGE_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.FLOW_GAGE);
			}
			else if (this.type.equals(NodeType.TS_STAGE_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.STAGE_GAGE);
			}
			else if (this.type.equals(NodeType.TS_CROP_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.CROP_COEFFICIENT);
			}
			else if (this.type.equals(NodeType.TS_SOLAR_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.RADIATION);
			}
			else if (this.type.equals(NodeType.TS_TEMPERATURE_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.TEMPERATURE_GAGE);
			}
			else if (this.type.equals(NodeType.TS_SWE_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.SWE_GAGE);
			}
			else if (this.type.equals(NodeType.TS_WINDSPEED_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.WINDSPEED);
			}
			else if (this.type.equals(NodeType.TS_SEDIMENT_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.SEDIMENT_LOAD);
			}
			else if (this.type.equals(NodeType.TS_CONCENTRATION_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.CONCENTRATION);
			}
			else if (this.type.equals(NodeType.TS_AIR_PRESSURE_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.AIR_PRESSURE);
			}
			else if (this.type.equals(NodeType.TS_HUMIDITY_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.HUMIDITY);
			}
			else if (this.type.equals(NodeType.TS_ALTITUDE_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.ALTITUDE);
			}
			else if (this.type.equals(NodeType.TS_PERCENT_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.PERCENT);
			}
			else if (this.type.equals(NodeType.TS_ET_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.ET_GAGE);
			}
			else if (this.type.equals(NodeType.TS_SUNSHINE_GAGE)) {
				DataStore.getGageManager().deleteGage(this.name, GageType.SUNSHINE_HOURS);
			}
			else if (this.type.equals(NodeType.SD_FUNCTION)) {
				// Paired-data branches follow the same pattern, pairing each function, curve,
				// pattern or distribution node type with its PairedDataType category.
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.STORAGE_OUTFLOW_TABLE);
			}
			else if (this.type.equals(NodeType.ES_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.ELEVATION_STORAGE_TABLE);
			}
			else if (this.type.equals(NodeType.EA_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.ELEVATION_AREA_TABLE);
			}
			else if (this.type.equals(NodeType.ED_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.STAGE_FLOW_TABLE);
			}
			else if (this.type.equals(NodeType.UH_CURVES)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.UHG_TABLE);
			}
			else if (this.type.equals(NodeType.SG_CURVES)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.PERCENT_TABLE);
			}
			else if (this.type.equals(NodeType.CROSS_SECTIONS)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.DISTANCE_ELEVATION_TABLE);
			}
			else if (this.type.equals(NodeType.INFLOW_LAG_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.INFLOW_LAG_TABLE);
			}
			else if (this.type.equals(NodeType.OUTFLOW_K_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.OUTFLOW_K_TABLE);
			}
			else if (this.type.equals(NodeType.ID_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.INFLOW_DIVERSION_TABLE);
			}
			else if (this.type.equals(NodeType.EW_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.ELEVATION_WIDTH_TABLE);
			}
			else if (this.type.equals(NodeType.EWP_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.ELEVATION_PERIMETER_TABLE);
			}
			else if (this.type.equals(NodeType.AR_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.AREA_REDUCTION_FACTOR);
			}
			else if (this.type.equals(NodeType.DP_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.DIAMETER_PERCENT_TABLE);
			}
			else if (this.type.equals(NodeType.DURP_FUNCTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.DURATION_PRECIP);
			}
			else if (this.type.equals(NodeType.ATI_MELTRATE)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.ATI_MELTRATE);
			}
			else if (this.type.equals(NodeType.ATI_COLDRATE)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.ATI_COLDRATE);
			}
			else if (this.type.equals(NodeType.PERCENT_PATTERN)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.PERCENT_PATTERN);
			}
			else if (this.type.equals(NodeType.PARAMETER_VALUE_PATTERN)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.PARAMETER_VALUE_PATTERN);
			}
			else if (this.type.equals(NodeType.STORAGE_PATTERN)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.STORAGE_PATTERN);
			}
			else if (this.type.equals(NodeType.ELEVATION_PATTERN)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.ELEVATION_PATTERN);
			}
			else if (this.type.equals(NodeType.DAILY_ELEVATION_PATTERN)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.DAILY_ELEVATION_PATTERN);
			}
			else if (this.type.equals(NodeType.PROBABILITY_DISTRIBUTION)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.PROBABILITY_DISTRIBUTION);
			}
			else if (this.type.equals(NodeType.PARAMETER_VALUE_SAMPLE)) {
				DataStore.getPairedDataManager().deletePairedData(this.name, PairedDataType.PARAMETER_VALUE);
			}
			else if (this.type.equals(NodeType.PRECIP_GRIDSETS)) {
				// Grid branches map each gridset or grid node type to its DataType and delete
				// through the grid manager.
				DataStore.getGridManager().deleteGrid(this.name, DataType.PRECIPITATION);
			}
			else if (this.type.equals(NodeType.TEMP_GRIDSETS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.TEMPERATURE);
			}
			else if (this.type.equals(NodeType.RADIATION_GRIDSETS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.RADIATION);
			}
			else if (this.type.equals(NodeType.CROP_GRIDSETS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.CROP_COEFFICIENT);
			}
			else if (this.type.equals(NodeType.SC_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.STORAGE_CAPACITY);
			}
			else if (this.type.equals(NodeType.PR_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.PERCOLATION_RATE);
			}
			else if (this.type.equals(NodeType.STORE_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.STORAGE_COEFFICIENT);
			}
			else if (this.type.equals(NodeType.MOISTURE_DEFICIT_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.MOISTURE_DEFICIT);
			}
			else if (this.type.equals(NodeType.IMP_AREA_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.IMPERVIOUS_AREA);
			}
			else if (this.type.equals(NodeType.SCSCURVE_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.SCS_CURVE_NUMBER);
			}
			else if (this.type.equals(NodeType.ELEV_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.ELEVATION);
			}
			else if (this.type.equals(NodeType.ASPECT_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.ASPECT);
			}
			else if (this.type.equals(NodeType.COLDCONTENT_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.COLD_CONTENT);
			}
			else if (this.type.equals(NodeType.COLDATI_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.COLD_CONTENT_ATI);
			}
			else if (this.type.equals(NodeType.MELTATI_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.MELT_RATE_ATI);
			}
			else if (this.type.equals(NodeType.LWE_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.LIQUID_WATER_CONTENT);
			}
			else if (this.type.equals(NodeType.SWE_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.SNOW_WATER_EQUIVALENT);
			}
			else if (this.type.equals(NodeType.WATER_CONTENT_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.WATER_CONTENT);
			}
			else if (this.type.equals(NodeType.WATER_POTENTIAL_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.WATER_POTENTIAL);
			}
			else if (this.type.equals(NodeType.AIR_PRESSURE_GRIDSETS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.AIR_PRESSURE);
			}
			else if (this.type.equals(NodeType.HUMIDITY_GRIDSETS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.HUMIDITY);
			}
			else if (this.type.equals(NodeType.WINDSPEED_GRIDSETS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.WIND_SPEED);
			}
			else if (this.type.equals(NodeType.ENERGY_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.ENERGY);
			}
			else if (this.type.equals(NodeType.ALBEDO_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.ALBEDO);
			}
			else if (this.type.equals(NodeType.SNOW_DEPTH_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.SNOW_DEPTH);
			}
			else if (this.type.equals(NodeType.FLOW_LENGTH_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.FLOW_LENGTH);
			}
			else if (this.type.equals(NodeType.SLOPE_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.SLOPE);
			}
			else if (this.type.equals(NodeType.PRECIPITATION_FREQUENCY_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.PRECIPITATION_FREQUENCY);
			}
			else if (this.type.equals(NodeType.PRECIPITATION_NORMAL_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.PRECIPITATION_NORMAL);
			}
			else if (this.type.equals(NodeType.PRECIPITATION_STORM_DURATION_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.PRECIPITATION_STORM_DURATION);
			}
			else if (this.type.equals(NodeType.PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.PRECIPITATION_STORM_TIME_TO_PEAK);
			}
			else if (this.type.equals(NodeType.ROUGHNESS_GRIDS)) {
				DataStore.getGridManager().deleteGrid(this.name, DataType.ROUGHNESS);
			}
			// Reached after any branch finishes or when no type matched, so 0 does not confirm
			// that anything was deleted.
			return 0;
		}
		catch (Throwable e) {
			// Every failure, including errors from the managers, is reported once to the error
			// processor and then mapped to -1 rather than rethrown, so callers see only the status
			// code.
			ErrorProcessor.notifyError(e);
			return -1;
		}
		finally {
			// Runs on success, on failure and on the early return, so a stale basin model is never
			// reused by a later execute on this task.
			this.value = null;
		}
	}

	/**
	 * Lets the task be submitted to an executor; the future's result is the Integer status from
	 * execute.
	 */
	@Override
	public Object call() throws Exception {
		return this.execute();
	}
}
