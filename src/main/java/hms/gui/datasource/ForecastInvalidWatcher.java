package hms.gui.datasource;

import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;

/**
 * Marks the data source invalid when its linked forecast is removed.
 */
class ForecastInvalidWatcher extends ForecastObserver {

    final ProjectDataSource owner;

    ForecastInvalidWatcher(ProjectDataSource owner, ForecastManager store) {
        super(store);
        this.owner = owner;
    }

    @Override
    public void onNameRemoved(String name) {
        // Matches on the display name, which for a variant includes the "(variant)" suffix, so a
        // removed forecast name only matches a standalone entry.
        if (name.equals(owner.name)) {
            owner.changeSupport.firePropertyChange("isInvalid", false, true);
        }
    }
}
