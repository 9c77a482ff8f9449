/*
 * Keeps a ZoneConfiguration's zones in step with the basin model's elements. Added elements of the
 * configuration's element type go to the unassigned zone. Renames are applied to every zone and to
 * the unassigned zone, and detached elements of that type are removed from all of them.
 */
package hms.model.basin;

class ZoneConfigModelListener extends BasinListenerAdapter3 {

    ZoneConfiguration zoneConfiguration;

    ZoneConfigModelListener(final ZoneConfiguration zoneConfiguration, final BasinModel2 basin) {

        super(basin);
        this.zoneConfiguration = zoneConfiguration;
    }

    private ZoneConfiguration getZoneConfiguration() {
        return this.zoneConfiguration;
    }

    @Override
    public void onElementAdded(final BasinElement2 element) {
        // Only elements of this configuration's type matter; the added element's name goes to
        // the unassigned zone.
        if (element.getElementType().equals(this.getZoneConfiguration().getElementType())) {
            this.getZoneConfiguration().getUnassignedElement().addElement(element.getName());
        }
    }

    @Override
    public void onNamedEvent(final String oldName, final String newName) {
        // Renames are applied whatever the element type: first to every zone, then to the
        // unassigned zone.
        for (final BasinZone element : this.getZoneConfiguration().getElements()) {
            element.renameElement(oldName, newName);
        }
        this.getZoneConfiguration().getUnassignedElement().renameElement(oldName, newName);
    }

    @Override
    public void onBasinDetached(final BasinElement2 element) {
        // Only elements of the configuration's type are removed, and their name leaves every zone
        // and the unassigned zone, so it is no longer listed anywhere.
        if (element.getElementType().equals(this.getZoneConfiguration().getElementType())) {
            String name = element.getName();
            for (final BasinZone anElement : this.getZoneConfiguration().getElements()) {
                anElement.removeElement(name);
            }
            this.getZoneConfiguration().getUnassignedElement().removeElement(name);
        }
    }
}
