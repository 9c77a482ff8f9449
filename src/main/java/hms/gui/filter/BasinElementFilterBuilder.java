/*
 * Collects the basin and element names for a BasinElementFilter; both must be set before filter
 * runs, because a null name throws NullPointerException there.
 */
package hms.gui.filter;

public class BasinElementFilterBuilder {
    String basinName;
    String elementName;

    public BasinElementFilterBuilder setBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }

    public BasinElementFilterBuilder setElementName(String elementName) {
        this.elementName = elementName;
        return this;
    }

    public BasinElementFilter build() {
        return new BasinElementFilter(this);
    }
}
