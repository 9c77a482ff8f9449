/*
 * Gives every element and series the Monte Carlo analysis's own formatted interval, whatever the
 * arguments are, and sets the mode to ALL after copying.
 */
package hms.results;

import hms.model.data.SeriesType;
import hms.model.project.OutputControlMode;
import hms.util.IntervalParser;

public class AllRouteResultsManager extends RouteResultsManager {

    public AllRouteResultsManager(RouteResultsManager other) {
        super(other);
        this.setSelection(OutputControlMode.ALL);
    }

    @Override
    public String getValue(String elementName, SeriesType seriesType) {
        return IntervalParser.format(this.getElement().getInterval());
    }
}
