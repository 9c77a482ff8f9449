/*
 * Collects the basin, zone configuration and zone names for a ZoneFilter; filter compares these
 * against their all-labels, so an unset value can throw NullPointerException there.
 */
package hms.gui.filter;

public class ZoneFilterBuilder {
    String basinName;
    String elementName;
    String zoneName;

    public ZoneFilterBuilder setBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }

    public ZoneFilterBuilder setElementName(String elementName) {
        this.elementName = elementName;
        return this;
    }

    public ZoneFilterBuilder setZoneName(String zoneName) {
        this.zoneName = zoneName;
        return this;
    }

    public ZoneFilter build() {
        return new ZoneFilter(this);
    }
}
