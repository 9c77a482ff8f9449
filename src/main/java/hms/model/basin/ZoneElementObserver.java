/*
 * Turns one BasinZone's events into overridable callbacks. The constructor registers with the
 * zone, and detach unregisters and drops the reference, so repeat calls do nothing. Every callback
 * is empty here, and this class never calls onElementReset or onElementUpdated.
 */
package hms.model.basin;

import java.util.List;

public class ZoneElementObserver extends BasinZoneListener {

    private BasinZone element;

    public ZoneElementObserver(BasinZone element) {

        this.element = element;
        this.element.addListener(this);
    }

    public void detach() {

        if (this.element != null) {
            this.element.removeListener(this);
            this.element = null;
        }
    }

    /**
     * Returns null once detach has run.
     */
    public BasinZone getElement() {
        return this.element;
    }

    public void onElementReset(final String old) {
    }

    public void onElementRenamed(final String oldName, final String newName) {
    }

    public void onElementDescriptionChanged(final String old) {
    }

    public void onElementNameAdded(final String newName) {
    }

    public void onElementNamesSet(final List<String> newNames) {
    }

    public void onElementUpdated(final String oldName, final String newName) {
    }

    // The zone's events reach the callbacks above: a name added to the zone, a name removed from
    // it, all names cleared from it, and a name renamed in it.
    @Override
    public void elementAdded(final String elementName) {
        // The added name arrives as the argument of onElementDescriptionChanged, which
        // ZoneElementListener uses to drop it from the unassigned zone.
        onElementDescriptionChanged(elementName);
    }

    @Override
    public void elementRemoved(final String elementName) {
        onElementNameAdded(elementName);
    }

    @Override
    public void elementsCleared(final List<String> names) {
        onElementNamesSet(names);
    }

    @Override
    public void elementRenamed(final String oldName, final String newName) {
        onElementRenamed(oldName, newName);
    }

}
