package hms.model.basin;

/**
 * Status of a basin computation, as returned for each time step.
 */
public enum BasinDataType {
	FAILED,				// Computation could not be completed
	NOT_COMPUTED,		// Nothing has been computed
	PRECIP_COMPUTED,	// Precipitation computed
	BASIN_COMPUTED,		// Main computation
    COMPUTED_NO_CHANGE, // Already computed - no new data
	PERIOD_COMPUTED,	// Just recomputed a specific time period
	SEDIMENT_COMPUTED,	// Sediment computation
	UNKNOWN				// Status unknown
    }
