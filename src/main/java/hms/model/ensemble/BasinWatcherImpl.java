/*
 * Forwards basin change events from a BasinModel2 to the owning EnsembleAnalysis as point changes,
 * using the element's name or the named event's title.
 */
package hms.model.ensemble;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinWatcherImpl extends BasinListenerAdapter3 {
    final EnsembleAnalysis owner;

    BasinWatcherImpl(EnsembleAnalysis owner, BasinModel2 basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void onBasinElement(BasinElement2 element) {
        this.owner.notifyPointChanged(element.getName());
    }

    @Override
    public void onNamedEvent(String title, String detail) {
        this.owner.notifyPointChanged(title);
    }
}
