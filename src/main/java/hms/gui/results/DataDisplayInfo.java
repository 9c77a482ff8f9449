package hms.gui.results;

import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.project.ComputeType;

import java.awt.datatransfer.DataFlavor;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The data values associated with a specific graph series.
 * This is just a simple mapping of compute item keys to enable identification of data which
 * may be available on the clipboard.
 */
public class DataDisplayInfo {

	/**
	 * Used only when the clipboard data flavor cannot be created.
	 */
	private static final Logger LOGGER = Logger.getLogger(DataDisplayInfo.class.getName());

	/**
	 * Type, primary key and label can change after construction and all three feed equals and
	 * hashCode, so an instance must not be changed while it is held in a hash-based collection.
	 */
	private ComputeType type;
	private String primaryKey;
	private final String forecastKey;
	private final String depthAreaKey;
	private final String sourceKey;
	private String label;
	private final SeriesType dataType;
	/**
	 * Always false from the explicit constructor and only copied by the copy constructor; it takes
	 * no part in equals or hashCode.
	 */
	private final boolean derived;
	private String dataState;

	/**
	 * Explicit Constructor.
	 * @param type the type of the data source
	 * @param primaryKey the component key
	 * @param forecastKey the forecast key
	 * @param depthAreaKey the grid or depth area grid key
	 * @param sourceKey the data source key
	 * @param dataType describes the type of time series data associated when the data is loaded into the graph.
	 */
	public DataDisplayInfo(ComputeType type, String primaryKey, String forecastKey, String depthAreaKey, String sourceKey, SeriesType dataType) {
		// The label is not set here and starts null, so hasLabel is false until setLabel is
		// called.
		this.type = type;
		this.primaryKey = primaryKey;
		this.forecastKey = forecastKey;
		this.depthAreaKey = depthAreaKey;
		this.sourceKey = sourceKey;
		this.dataType = dataType;
		this.derived = false;
	}

	/**
	 * Copy constructor. Note: the copy constructor
	 * makes a lightweight copy by simply copying references to the supplied copy.
	 *
	 * @param info a data display info that one wants to make a copy of.
	 */
	public DataDisplayInfo(DataDisplayInfo info) {
		// The label is copied as well, so a fresh copy is equal to the original.
		type = info.type;
		primaryKey = info.primaryKey;
		forecastKey = info.forecastKey;
		depthAreaKey = info.depthAreaKey;
		sourceKey = info.sourceKey;
		dataType = info.dataType;
		derived = info.derived;
		label = info.label;
	}

	/**
	 * Change the type of compute data associated with the series.
	 * @param type The new type of compute data associated with the series.
	 */
	public void setType(final ComputeType type) {
		this.type = type;
	}

	/**
	 * Get the type of compute data associated with the series.
	 * @return the ComputeType
	 */
	public ComputeType getType() {
		return type;
	}

	/**
	 * As an example, for runoff elements, this is the Basin Key.
	 * @param primaryKey The new primary key
	 */
	public void setPrimaryKey(final String primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * As an example, for runoff elements, this is the Basin Key.
	 * @return The primary key
	 */
	public String getPrimaryKey() {
		return primaryKey;
	}

	/**
	 * As an example, for a forecast hydrograph, this is the forecast key.
	 * @return The forecast key
	 */
	public String getForecastKey() {
		return forecastKey;
	}

	/**
	 * The depth area grid key.
	 * @return the grid key or depth area key.
	 */
	public String getDepthAreaKey() {
		return depthAreaKey;
	}

	/**
	 * The data source key
	 * @return the source key
	 */
	public String getSourceKey() {
		return sourceKey;
	}

	/**
	 * The type of compute data; same as getType.
	 * @return the ComputeType
	 */
	public ComputeType getComputeType() {
		return type;
	}

	/**
	 * The name of the run, trial, forecast or analysis; this is the primary key.
	 * @return The primary key
	 */
	public String getComputeName() {
		return primaryKey;
	}

	/**
	 * The forecast alternative (variant) name; this is the forecast key.
	 * @return The forecast key
	 */
	public String getAlternativeName() {
		return forecastKey;
	}

	/**
	 * The depth area analysis point or group name; this is the depth area key.
	 * @return the depth area key
	 */
	public String getAnalysisName() {
		return depthAreaKey;
	}

	/**
	 * The element the series belongs to; this is the data source key.
	 * @return the source key
	 */
	public String getElementName() {
		return sourceKey;
	}

	public String getJunctionName() {
		return sourceKey;
	}

	/**
	 * The series variable name, e.g. Flow; the text of the data type.
	 * @return The series name without the statistic name
	 */
	public String getParameterName() {
		return getBareName();
	}

	public String getVariableType() {
		return getBareName();
	}

	/**
	 * The data type; getDisplayCategory maps it to a graph parameter.
	 * @return The Data Type
	 */
	public SeriesType getGraphType() {
		return dataType;
	}

	public static GraphParameter toGraphParameter(SeriesType seriesType) {
		return getDisplayCategory(seriesType);
	}

	/**
	 * The label shown in place of the element name, such as a 2-D connection or an alias.
	 * @return The series Label
	 */
	public String getDisplayName() {
		return label;
	}

	public boolean hasDisplayName() {
		return hasLabel();
	}

	public String getAlias() {
		return label;
	}

	public boolean isAliasUsed() {
		return hasLabel();
	}

	public String getConnectionName() {
		return label;
	}

	public boolean hasConnection() {
		return hasLabel();
	}

	/**
	 * The state of the data shown, e.g. a statistic name.
	 * @param dataState the data state
	 */
	public void setDataState(final String dataState) {
		this.dataState = dataState;
	}

	/**
	 * True if the results are no longer in the database.
	 * @return see isMissingInDatabase
	 */
	public boolean isExpired() {
		return isMissingInDatabase();
	}

	/**
	 * The series Label
	 * @param label the new series label.
	 */
	public void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * The series Label
	 * @return The series Label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * True if a series label has been provided.
	 * @return true if a series label is available.
	 */
	public boolean hasLabel() {
		// An empty label counts as no label, the same as null.
		return label != null && ! label.isEmpty();
	}

	/**
	 * The Data Type
	 * @return The Data Type
	 */
	public SeriesType getDataType() {
		return dataType;
	}

	/**
	 * When displaying the type of data in a tree, we display the base name only.
	 * @return The series name independent of the statistic name
	 */
	public String getBareName() {
		return getDisplayName(false);
	}

	/**
	 * The series name, optionally followed by the statistic name.
	 * @param includeStatistic true if the state is to be included in the name
	 * @return The series name, with the statistic name appended when requested and not unmodified
	 */
	public String getDisplayName(boolean includeStatistic) {
		// dataType must be non-null or this throws a NullPointerException.
		String name = dataType.getText();
		// The statistic is appended after one space only when requested and the state is not
		// UNMODIFIED; text "Flow" with a state named "Max" gives "Flow Max", and an unmodified
		// state gives "Flow".
		if (includeStatistic && !dataType.getState().equals(StatisticType.UNMODIFIED)) {
			name = name.concat(" " + dataType.getState().getDisplayName());
		}
		return name;
	}

	/**
	 * Determine if the series is still in the database.
	 * @return true if the series is no longer in the database, false in the series is still in the database.
	 */
	public boolean isMissingInDatabase() {
		// A null type throws a NullPointerException here. Each store is checked with the keys that
		// identify data of that type, and any other type is reported as present.
		switch (type) {
			case RUN:
				// RUN and TRIAL lookups ignore the forecast and depth area keys.
				return !ProjectDataRegistry.getRunResults().isCurrent(primaryKey, sourceKey);
			case TRIAL:
				return !ProjectDataRegistry.getOptimizationResults().isReady(primaryKey, sourceKey);
			case DEPTH_AREA:
				// Depth area data is looked up with the depth area key; the forecast key is not
				// used.
				return !ProjectDataRegistry.getDepthAreaResults().isAvailable(primaryKey, depthAreaKey, sourceKey);
			case FORECAST:
				return !ProjectDataRegistry.getForecastResults().isEnabled(primaryKey, forecastKey, sourceKey);
			default:
				return false;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing classes means a subclass instance is never equal to a base instance, which
		// keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final DataDisplayInfo that = (DataDisplayInfo) o;
		// Enum constants are compared by identity. The derived flag is left out, matching
		// hashCode.
		return type == that.type && Objects.equals(primaryKey, that.primaryKey)
				&& Objects.equals(forecastKey, that.forecastKey) && Objects.equals(depthAreaKey, that.depthAreaKey)
				&& Objects.equals(sourceKey, that.sourceKey) && Objects.equals(label, that.label)
				&& Objects.equals(dataType, that.dataType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, primaryKey, forecastKey, depthAreaKey, sourceKey, label, dataType);
	}

	/**
	 * Create a JVM local object reference data flavor for this class.
	 * @return a data flavor, or null if it could not be created
	 */
	public static DataFlavor createDataFlavor() {
		// A JVM-local object reference flavor passes the object itself inside the same JVM without
		// serialization. The class parameter must name this class exactly, so moving or renaming
		// the class requires changing this string.
		String flavorName =
				"application/x-java-jvm-local-objectref;class=hms.gui.results.DataDisplayInfo";
		DataFlavor dataFlavor = null;
		try {
			// Throws ClassNotFoundException if the class named in the string cannot be loaded;
			// callers then receive null and must check for it.
			dataFlavor = new DataFlavor(flavorName);
		} catch (ClassNotFoundException e) {
			LOGGER.log(Level.SEVERE, "Could Not Create DataDisplayInfo Data Flavor");
		}
		return dataFlavor;
	}

	public static DataFlavor getDataFlavor() {
		return createDataFlavor();
	}

	public static DataFlavor dataFlavor() {
		return createDataFlavor();
	}

	/**
	 * Find the display category for the supplied series type.
	 * @param seriesType The seriesType, e.g. Flow.
	 * @return the GraphParameter
	 */
	public static GraphParameter getDisplayCategory(SeriesType seriesType) {
		GraphParameter category;

		// Categories are chosen from the series kind enum first; any kind not listed falls to the
		// text-based checks in the default branch.
		switch (seriesType.getType()) {
			case OUTFLOW:
			case UNREGULATED_OUTFLOW:
			case COMBINED_INFLOW:
			case COMBINED_UNREGULATED_INFLOW:
			case DIRECT_RUNOFF:
			case AUXILIARY_FLOW:
			case BASEFLOW:
			case BASEFLOW1:
			case BASEFLOW2:
			case BASEFLOW3:
			case LOCAL_FLOW:
			case SIMULATED_LOCAL_FLOW:
			case SIMULATED_FLOW:
			case DIVERTED_FLOW:
			case RESIDUAL_FLOW:
			case RESIDUAL_REFERENCE_FLOW:
			case CHANNEL_LOSS:
			case BULK_FLOW:
			case COMBINED_BULK_FLOW:
				category = GraphParameter.FLOW;
				break;

			case STAGE:
			case STAGE_SIM:
			case TAILWATER_STAGE:
			case CHANNEL_STAGE:
			case OBSERVED_STAGE:
			case RESIDUAL_STAGE:
			case AUX_TAILWATER_STAGE:
				category = GraphParameter.STAGE;
				break;

			case INCREMENTAL_PRECIP:
			case PRECIP_EXCESS:
			case PRECIP_LOSS:
			case LWASS:
				category = GraphParameter.INCREMENTAL_DEPTHS;
				break;

			case STORAGE:
			case RESERVOIR_EVAPORATION:
			case CUMULATIVE_OUTFLOW:
			case CUMULATIVE_OBSERVED_FLOW:
			case CUMULATIVE_UNREGULATED_OUTFLOW:
			case CUMULATIVE_REFERENCE_FLOW:
			case SEDIMENT_VOLUME:
			case COMBINED_SEDIMENT_VOLUME:
				category = GraphParameter.VOLUMES;
				break;

			case RESERVOIR_AREA:
				category = GraphParameter.RESERVOIR_AREA;
				break;

			case RESERVOIR_ELEVATION:
			case OBSERVED_RESERVOIR_ELEVATION:
			case RESIDUAL_RESERVOIR_ELEVATION:
				category = GraphParameter.RESERVOIR_ELEVATION;
				break;

			case GATE_OPENING:
				category = GraphParameter.GATE_OPENING;
				break;

			case MOISTURE_DEFICIT:
			case DEFICIT_RECOVERY:
				category = GraphParameter.MOISTURE_DEFICIT;
				break;

			case POTENTIAL_ET:
			case REFERENCE_ET:
			case CANOPY_ET:
			case SURFACE_ET:
			case SOIL_ET:
				category = GraphParameter.ET_DEPTHS;
				break;

			case CANOPY_EXCESS:
			case INFILTRATION:
			case SOIL_SEEPAGE:
			case SOIL_PERCOLATION:
			case AQUIFER_RECHARGE:
				category = GraphParameter.INFILTRATION_DEPTHS;
				break;

			case CANOPY_STORAGE:
			case SURFACE_STORAGE:
			case UPPER_SOIL_STORAGE:
			case LOWER_SOIL_STORAGE:
			case SOIL_STORAGE:
			case GW1_STORAGE:
			case GW2_STORAGE:
				category = GraphParameter.STORAGE_DEPTHS;
				break;

			case GW1_PERCOLATION:
			case GW2_PERCOLATION:
				category = GraphParameter.GROUNDWATER_PERCOLATION;
				break;

			case GW1_RELEASE:
			case GW2_RELEASE:
				category = GraphParameter.GROUNDWATER_RELEASE;
				break;

			case TEMPERATURE:
			case AIR_TEMPERATURE:
			case DEW_POINT_TEMPERATURE:
			case DAILY_AVERAGE_TEMPERATURE:
			case DAILY_MAXIMUM_TEMPERATURE:
			case DAILY_MINIMUM_TEMPERATURE:
			case COLD_CONTENT_ATI:
			case SNOW_PACK_TEMPERATURE:
			case SNOW_SURFACE_TEMPERATURE:
			case ATI:
			case RADIATION_TEMPERATURE:
				category = GraphParameter.TEMPERATURES;
				break;

			case SWE:
			case OBSERVED_SWE:
			case RESIDUAL_SWE:
			case COLD_CONTENT:
			case SNOW_LIQUID_WATER:
			case SNOW_PACK_CONDENSATION:
			case SNOW_PACK_SUBLIMATION:
			case SNOW_HEAT_DEFICIT:
			case SNOW_ACCUMULATED_INTERCEPTION:
				category = GraphParameter.SNOW_WATER_EQUIVALENT;
				break;

			case SOIL_SATURATION_FRACTION:
			case UPPER_SOIL_SATURATION_FRACTION:
			case LOWER_SOIL_SATURATION_FRACTION:
			case SNOW_ALBEDO:
			case SNOW_EFFECTIVE_ALBEDO:
			case SNOW_LIQUID_FRACTION:
			case SNOW_PACK_SATURATION_FRACTION:
			case SOLAR_SHADING_COEFFICIENT:
				category = GraphParameter.SATURATION_AND_ALBEDO_FRACTION;
				break;

			case SEDIMENT_CONCENTRATION:
				category = GraphParameter.SEDIMENT_CONCENTRATION;
				break;

			case CUMULATIVE_PRECIP:
			case CUMULATIVE_EXCESS:
			case CUMULATIVE_LOSS:
			case CUMULATIVE_LWASS:
				category = GraphParameter.CUMULATIVE_DEPTHS;
				break;

			case FLOW_VELOCITY:
				category = GraphParameter.FLOW_VELOCITY;
				break;

			case NET_RADIATION:
			case LONG_WAVE_RADIATION:
			case SHORT_WAVE_RADIATION:
			case DAILY_MAXIMUM_SHORTWAVE_RADIATION:
			case SNOW_LATENT_HEAT_FLUX:
			case SNOW_MELT_HEAT_FLUX:
			case SNOW_NET_SHORT_WAVE:
			case SNOW_SENSIBLE_HEAT_FLUX:
			case SNOW_EMITTED_LONG_WAVE:
				category = GraphParameter.FLUX;
				break;

			case SNOW_PACK_ENERGY:
				category = GraphParameter.SNOW_PACK_ENERGY;
				break;

			case SNOW_PACK_POROSITY:
				category = GraphParameter.SNOW_PACK_POROSITY;
				break;

			case SNOW_DENSITY:
				category = GraphParameter.SNOW_PACK_DENSITY;
				break;

			case MELT_RATE_ATI:
				category = GraphParameter.SNOW_MELT_RATE_ATI;
				break;

			case SNOW_MELT_RATE:
				category = GraphParameter.SNOW_MELT_RATE;
				break;

			case SNOW_DEPTH:
				category = GraphParameter.SNOW_DEPTH;
				break;

			case OBSERVED_FLOW:
			case REFERENCE_FLOW:
				category = GraphParameter.OBSERVED_AND_REFERENCE_FLOW;
				break;

			case HUMIDITY:
			case SNOW_COVERED_AREA:
				category = GraphParameter.HUMIDITY;
				break;

			case AIR_PRESSURE:
				category = GraphParameter.AIR_PRESSURE;
				break;

			case WIND_SPEED:
				category = GraphParameter.WIND_SPEED;
				break;

			default:
				// Stays UNDEFINED unless one of the text checks below matches.
				category = GraphParameter.UNDEFINED;
				// Matched case-insensitively against the localized message texts, so the result
				// follows the texts loaded for the current locale.
				if (seriesType.getText().equalsIgnoreCase(Messages.getText("PE3_D_Spillway"))
						|| seriesType.getText().equalsIgnoreCase(Messages.getText("PE3_D_Outlet"))
						|| seriesType.getText().equalsIgnoreCase(Messages.getText("PE3_D_OverTop"))
						|| seriesType.getText().equalsIgnoreCase(Messages.getText("PE3_D_Pump"))
						|| seriesType.getText().equalsIgnoreCase(Messages.getText("PE3_D_Breach"))
						|| seriesType.getText().equalsIgnoreCase(Messages.getText("PE3_D_Release"))
						|| seriesType.getText().equalsIgnoreCase(Messages.getText("PE3_D_DamSeepage"))
						|| seriesType.getText().equalsIgnoreCase(Messages.getText("PE3_D_SurfaceFlow"))) {
					category = GraphParameter.FLOW;
				} else if (seriesType.getText().startsWith(SeriesKind.SEDIMENT_LOAD.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.COMBINED_SEDIMENT_LOAD.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.BOTTOM_SEDIMENT.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.DIVERTED_SEDIMENT.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.RETAINED_SEDIMENT.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.AUXILIARY_SEDIMENT.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.ACTIVE_BED_SEDIMENT.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.INACTIVE_BED_SEDIMENT.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.TOTAL_BED_SEDIMENT.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.SUSPENDED_SEDIMENT.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.OBSERVED_SEDIMENT.getDisplayString())
						|| seriesType.getText().startsWith(SeriesKind.RESIDUAL_SEDIMENT.getDisplayString())) {
					// These are case-sensitive prefix matches, so any series text that begins with
					// one of these display strings, such as a sediment load with a grain class
					// appended, is treated as sediment load.
					category = GraphParameter.SEDIMENT_LOAD;
				}
				break;
		}
		return category;
	}
}
