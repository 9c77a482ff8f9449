package hms.model.basin.routing;

/**
 * Observer of a tabular reach: it hears when one of the reach's four tables (elevation-discharge,
 * elevation-area, elevation-width, elevation-perimeter) is named anew. Every handler does nothing
 * here; subclasses override the ones they need.
 */
public class TabularReachListener extends StorageObserver {

    public TabularReachListener(TabularReach reach) {
        super(reach);
    }

    public void onElevationDischargeChange(String tableName) {
    }

    public void onElevationAreaChange(String tableName) {
    }

    public void onElevationWidthChange(String tableName) {
    }

    public void onElevationPerimeterChange(String tableName) {
    }
}
