/*
 * Relays component events on one basin element to the owning AnalysisPoint. Element-list and
 * element events refresh all of the point's elements, while state, mode and option changes refresh
 * only this listener's element. A NullPointerException from any refresh is logged at SEVERE on
 * AnalysisPoint.LOGGER instead of being thrown to the event source.
 */
package hms.model.frequency;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.ComponentEventAdapter;

import java.util.List;
import java.util.logging.Level;

class ComputeListener extends ComponentEventAdapter {
    /**
     * The point refreshed on every event this listener receives.
     */
    final AnalysisPoint owner;

    ComputeListener(AnalysisPoint owner, BasinElement2 element) {
        super(element);
        this.owner = owner;
    }

    @Override
    public void onElementsChanged(List<BasinElementType> elements) {
        try {
            this.owner.refreshElements();
        }
        catch (NullPointerException nullPointerException) {
            AnalysisPoint.LOGGER.log(Level.SEVERE, nullPointerException, nullPointerException::getMessage);
        }
    }

    @Override
    public void onElement(BasinElementType element) {
        try {
            this.owner.refreshElements();
        }
        catch (NullPointerException nullPointerException) {
            AnalysisPoint.LOGGER.log(Level.SEVERE, nullPointerException, nullPointerException::getMessage);
        }
    }

    @Override
    public void onStateChanged(boolean newState) {
        this.updateOwner();
    }

    @Override
    public void onModeChanged(boolean newState) {
        this.updateOwner();
    }

    @Override
    public void onOptionChanged(boolean newState) {
        this.updateOwner();
    }

    /**
     * Passes the element given to the constructor, not the element named in the event.
     */
    private void updateOwner() {
        try {
            this.owner.refreshElement(this.getElement());
        }
        catch (NullPointerException nullPointerException) {
            AnalysisPoint.LOGGER.log(Level.SEVERE, nullPointerException, nullPointerException::getMessage);
        }
    }
}
