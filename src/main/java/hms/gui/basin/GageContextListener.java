package hms.gui.basin;

import hms.model.data.DataContext;
import hms.model.data.DataSeriesModel;
import hms.model.data.PrecipGageObserver;

/**
 * Refreshes the met gage table when a gage of the met's gage data is added, removed, renamed or
 * changes its values.
 */
class GageContextListener extends PrecipGageObserver {
    final MetGagesPanel owner;
    private MetGagesPanel panel;

    GageContextListener(MetGagesPanel owner, MetGagesPanel panel, DataContext context) {
        super(context);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    private void refresh() {
        if (panel != null) {
            panel.refreshLater();
        }
    }

    @Override
    public void onGageAdded(DataSeriesModel sender) {
        refresh();
    }

    @Override
    public void onGageRemoved(DataSeriesModel sender) {
        refresh();
    }

    @Override
    public void onGageRenamed(String oldName, String newName) {
        refresh();
    }

    @Override
    public void onDataChanged(DataSeriesModel sender) {
        refresh();
    }
}
