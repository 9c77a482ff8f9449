/*
 * Watches a data context for precipitation gage changes on behalf of a weighted-gages event. A
 * gage removed from the context is dropped from the event by name. A status change on a gage the
 * event holds refreshes the event. detach clears the event reference before the base detach runs.
 */
package hms.model.met.gridded;

import hms.model.data.DataSeriesModel;
import hms.model.data.DataContext;
import hms.model.data.PrecipGageObserver;

class GageDataListener extends PrecipGageObserver {

    final WeightedGagesMet model;
    private WeightedGagesMet owner;

    public GageDataListener(WeightedGagesMet model, DataContext context, WeightedGagesMet owner) {
        super(context);
        this.model = model;
        this.owner = owner;
    }

    @Override
    public void detach() {
        owner = null;
        super.detach();
    }

    @Override
    public void onGageRemoved(DataSeriesModel data) {
        owner.removeGage(data.getName());
    }
    
    @Override
    public void onStatusChanged(DataSeriesModel data) {
        if (owner.hasGage(data.getName())) {
            model.refresh();
        }
    }

}
