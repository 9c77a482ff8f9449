package hms.gui.datasource;

import hms.model.blend.Forecast;
import hms.model.blend.NoOpRunListener;

/**
 * Follows the linked forecast: a rename renames the data source entry (keeping the compute in
 * parentheses), and a new DSS file of a standalone forecast becomes its path.
 */
class ForecastBasinWatcher extends NoOpRunListener {

    final ProjectDataSource owner;

    ForecastBasinWatcher(ProjectDataSource owner, Forecast forecast) {
        super(forecast);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String name) {
        if (owner.standalone) {
            owner.setName(name);
        } else {
            owner.setName(name + "(" + owner.project.getSimulationVariant() + ")");
        }
    }

    @Override
    public void onDssFileChanged(String dssFile) {
        if (owner.standalone) {
            owner.setPath(dssFile);
        }
    }
}
