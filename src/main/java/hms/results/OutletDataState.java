package hms.results;

import hms.model.data.SeriesKind;

import java.util.ArrayList;
import java.util.List;

/**
 * Classification of the state of outputs at a connection.
 */
public enum OutletDataState {
    /**
     * The fluxes calculated in Hydrologic and Hydraulic (H&H) elements
     */
    MINIMUM,
    /**
     * Additional elevation or state values which result from the execution
     */
    CONDITIONAL,
    /**
     * Additional data generated that can be useful to the end user,
     * such as reservoir storage resulting from inflows and target release schedules
     * that ideally meet a reservoir release demand.
     */
    OPTIONAL;

    /**
     * Minimum results required at all connections for all runs
     */
    private static final List<SeriesKind> absoluteMinimumTimeSeries = buildAbsoluteMinimumSeries();

    /**
     * Minimum results required at some connections for some runs
     */
    private static final List<SeriesKind> conditionalMinimumTimeSeries = buildConditionalMinimumSeries();

    /**
     * Membership is checked in order, so a kind found in both lists is classified as MINIMUM;
     * anything in neither list, including null, falls through to OPTIONAL.
     */
    public static OutletDataState classify(SeriesKind timeSeries) {
        if (absoluteMinimumTimeSeries.contains(timeSeries)) {
            return MINIMUM;
        }
        if (conditionalMinimumTimeSeries.contains(timeSeries)) {
            return CONDITIONAL;
        }
        return OPTIONAL;
    }

    /**
     * Duplicates here are harmless because the list is only used for contains checks; order does
     * not affect classification.
     */
    private static List<SeriesKind> buildAbsoluteMinimumSeries() {
        List<SeriesKind> result = new ArrayList<>();
        // meteorology
        result.add(SeriesKind.INCREMENTAL_PRECIP);
        result.add(SeriesKind.AIR_TEMPERATURE);
        result.add(SeriesKind.DAILY_AVERAGE_TEMPERATURE);
        result.add(SeriesKind.DAILY_MINIMUM_TEMPERATURE);
        result.add(SeriesKind.DAILY_MAXIMUM_TEMPERATURE);
        result.add(SeriesKind.DEW_POINT_TEMPERATURE);
        result.add(SeriesKind.HUMIDITY);
        result.add(SeriesKind.WIND_SPEED);
        result.add(SeriesKind.AIR_PRESSURE);
        result.add(SeriesKind.NET_RADIATION);
        result.add(SeriesKind.LONG_WAVE_RADIATION);
        result.add(SeriesKind.SHORT_WAVE_RADIATION);
        result.add(SeriesKind.CLOUD_COVER);
        result.add(SeriesKind.POTENTIAL_ET);
        // fluxes
        result.add(SeriesKind.COMBINED_INFLOW);
        result.add(SeriesKind.OUTFLOW);
        result.add(SeriesKind.DIVERTED_FLOW);
        result.add(SeriesKind.AUXILIARY_FLOW);
        // INCREMENTAL_PRECIP was already added under meteorology; the repeat changes nothing.
        result.add(SeriesKind.INCREMENTAL_PRECIP);
        result.add(SeriesKind.DIVERTED_SEDIMENT);
        // sediment
        result.add(SeriesKind.DIVERTED_SEDIMENT);
        result.add(SeriesKind.OBSERVED_SEDIMENT);
        result.add(SeriesKind.LOCAL_FLOW);
        // unregulated
        result.add(SeriesKind.COMBINED_UNREGULATED_INFLOW);
        result.add(SeriesKind.UNREGULATED_DIVERTED_FLOW);
        result.add(SeriesKind.UNREGULATED_OUTFLOW);
        return result;
    }

    private static List<SeriesKind> buildConditionalMinimumSeries() {
        List<SeriesKind> result = new ArrayList<>();
        // reservoir model or snowmelt
        result.add(SeriesKind.STAGE);
        result.add(SeriesKind.SWE);
        result.add(SeriesKind.RESERVOIR_ELEVATION);
        // observed data
        result.add(SeriesKind.OBSERVED_FLOW);
        result.add(SeriesKind.OBSERVED_RESERVOIR_ELEVATION);
        result.add(SeriesKind.OBSERVED_STAGE);
        result.add(SeriesKind.OBSERVED_SWE);
        return result;
    }

    /**
     * Only checks the conditional list, so a kind that is also absolute-minimum still returns true
     * here, while classify would return MINIMUM.
     */
    public static boolean isConditional(SeriesKind timeSeries) {
        return conditionalMinimumTimeSeries.contains(timeSeries);
    }
}
