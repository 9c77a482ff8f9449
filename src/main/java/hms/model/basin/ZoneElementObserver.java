package hms.model.basin;

import java.util.List;

/**
 * Base zone observer with empty callbacks. It registers itself with the zone in the constructor.
 */
public class ZoneElementObserver {

    private BasinZone element;

    public ZoneElementObserver(BasinZone element) {

        this.element = element;
        this.element.addListener(this);
    }

    public void detach() {

        // The reference is cleared, so a second detach does nothing and getElement then returns
        // null.
        if (this.element != null) {
            this.element.removeListener(this);
            this.element = null;
        }
    }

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

}
