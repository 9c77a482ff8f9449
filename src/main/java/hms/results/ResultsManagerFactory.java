/*
 * Chooses the results-manager subclass that matches either an existing manager, which is copied,
 * or a compute element, which gets a new manager. An unchecked cast returns the result as the
 * caller's type.
 */
package hms.results;

import hms.model.frequency.FrequencyAnalysis;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeBase;

public final class ResultsManagerFactory {

    @SuppressWarnings("unchecked")
    public static <T extends TimeSeriesResultsManager<?>> T copyResults(T from) {
        // The order of the tests matters. An AllRouteResultsManager passes the RouteResultsManager
        // test, so it becomes a plain RouteResultsManager, whose constructor resets the mode to
        // SELECTED. Any type not listed gives null.
        TimeSeriesResultsManager<?> result = null;
        if (from instanceof DefaultResultsManager) {
            result = new DefaultResultsManager((DefaultResultsManager) from);
        } else if (from instanceof RouteResultsManager) {
            result = new RouteResultsManager((RouteResultsManager) from);
        } else if (from instanceof ReservoirResultsManager) {
            result = new ReservoirResultsManager((ReservoirResultsManager) from);
        } else if (from instanceof BasinResultsManager) {
            result = new BasinResultsManager((BasinResultsManager) from);
        }

        return (T) result;
    }

    @SuppressWarnings("unchecked")
    public static <T extends TimeSeriesResultsManager<?>> T createFor(ComputeBase element, TimeSeriesResultsManager<?> from) {
        TimeSeriesResultsManager<?> result = null;
        // from must be null or of the subclass the element's branch expects, otherwise the cast
        // throws ClassCastException. A null from gives a manager with an empty map.
        if (element instanceof MonteCarloAnalysis) {
            MonteCarloAnalysis analysis = (MonteCarloAnalysis) element;
            result = new RouteResultsManager(analysis, (RouteResultsManager) from);
        } else if (element instanceof FrequencyAnalysis) {
            FrequencyAnalysis analysis = (FrequencyAnalysis) element;
            result = new ReservoirResultsManager(analysis, (ReservoirResultsManager) from);
        } else if (element instanceof EnsembleAnalysis) {
            EnsembleAnalysis analysis = (EnsembleAnalysis) element;
            result = new BasinResultsManager(analysis, (BasinResultsManager) from);
        } else {
            result = new DefaultResultsManager(element, (TimeSeriesResultsManager<ComputeBase>) from);
        }

        return (T) result;
    }
}
