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
        // Matches on the display name, which for a variant includes the "(variant)" suffix, so the
        // suffix is added to the removed forecast name for a variant entry.
        String entryName = owner.standalone ? name : name + "(" + owner.project.getSimulationVariant() + ")";
        if (entryName.equals(owner.name)) {
            owner.changeSupport.firePropertyChange("isInvalid", false, true);
        }
    }
}
