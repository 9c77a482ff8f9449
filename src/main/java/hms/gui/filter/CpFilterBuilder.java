/*
 * Collects the basin name and the element name to trace from; CpFilter compares both against label
 * text, so both must be set.
 */
package hms.gui.filter;

public class CpFilterBuilder {
    String basinName;
    String cpName;

    public CpFilterBuilder setBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }

    public CpFilterBuilder setCpName(String cpName) {
        this.cpName = cpName;
        return this;
    }

    public CpFilter build() {
        return new CpFilter(this);
    }
}
