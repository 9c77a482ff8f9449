/*
 * Turns changes to observed paired data into basin refreshes: each overridden clear or setter
 * ignores its arguments and calls refreshBasin on the route. The route is held from construction
 * until detach.
 */
package hms.model.basin.routing;

/**
 * Refreshes the route's basin whenever the observed data changes.
 */
public class RouteDataListener extends hms.model.data.PairedDataView {

    private Route route;

    public RouteDataListener(Route route, hms.model.data.DataObserver observer ) {
        super(observer);
        this.route = route;
    }

    @Override
    public void detach() {
        super.detach();
        // The route is cleared only after the superclass has detached.
        this.route = null;
    }

    @Override
    public void clearAll() {
        route.refreshBasin();
    }

    @Override
    public void setDescription(String newDescription) {
        route.refreshBasin();
    }

    @Override
    public void setUnits(String value) {
        route.refreshBasin();
    }

    @Override
    public void setNameAndDescription(String title, String description) {
        route.refreshBasin();
    }

    @Override
    public void setUnitSystem(int newUnits) {
        route.refreshBasin();
    }
}
