package hms.model.basin;

import java.util.List;

/**
 * Watches for changes in members of the zone elements and keeps the unassigned element up-to-date.
 */
class ZoneElementListener extends ZoneElementObserver {

    ZoneConfiguration zoneConfiguration;

    ZoneElementListener(final ZoneConfiguration zoneConfiguration, final BasinZone zoneElement) {

        super(zoneElement);
        this.zoneConfiguration = zoneConfiguration;
    }

    private ZoneConfiguration getZoneConfiguration() {
        return this.zoneConfiguration;
    }

    @Override
    public void onElementDescriptionChanged(String oldName) {
        // The given name is dropped from the unassigned zone.
        this.getZoneConfiguration().getUnassignedElement().removeElement(oldName);
    }

    @Override
    public void onElementNameAdded(String newName) {
        // A name goes back to the unassigned zone only when no zone still holds it.
        for (final BasinZone element : this.zoneConfiguration.getElements()) {
            if (element.getElements().contains(newName)) {
                return;
            }
        }
        this.getZoneConfiguration().getUnassignedElement().addElement(newName);
    }

    @Override
    public void onElementNamesSet(List<String> newNames) {
        final BasinZone element = this.getZoneConfiguration().getUnassignedElement();
        // Each name is added to the unassigned zone only when no other zone still holds it; the
        // zone being cleared still lists its names while this runs.
        nextName:
        for (String newName : newNames) {
            for (final BasinZone zone : this.zoneConfiguration.getElements()) {
                if (zone != this.getElement() && zone.getElements().contains(newName)) {
                    continue nextName;
                }
            }
            element.addElement(newName);
        }
    }

}
