/*
 * Collects the basin name for a BasinFilter; filter throws NullPointerException if it was never
 * set.
 */
package hms.gui.filter;

public class BasinFilterBuilder {
    String basinName;

    public BasinFilterBuilder setBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }

    public BasinFilter build() {
        return new BasinFilter(this);
    }
}
