/*
 * Collects the inputs of a SubbasinTableCalculator: the basin id, the reach layer path, the two
 * CSV table paths, and the attribute names used for the joins and for width and slope. build
 * checks none of them and passes the builder to the calculator's constructor, which copies each
 * field.
 */
package hms.basin.network;

public class SubbasinTableCalculatorBuilder {

    String basinId;
    String reachLayer;
    String reachSource;
    String subbasinSource;
    /**
     * The names are crossed: subbasinGroup is the join field on the reach features and reachGroup
     * is the join field on the joined table.
     */
    String reachGroup;
    String subbasinGroup;
    /**
     * reachAttribute is the join field in the reach CSV table and junctionAttribute the join field
     * in the subbasin CSV table.
     */
    String reachAttribute;
    String junctionAttribute;
    /**
     * Attributes read from the merged features and parsed as doubles for the area-weighted
     * averages.
     */
    String widthAttribute;
    String slopeAttribute;

    public SubbasinTableCalculatorBuilder withBasinId(String id) {
        this.basinId = id;
        return this;
    }

    public SubbasinTableCalculatorBuilder withReachLayer(String layer) {
        this.reachLayer = layer;
        return this;
    }

    public SubbasinTableCalculatorBuilder withReachSource(String source) {
        this.reachSource = source;
        return this;
    }

    public SubbasinTableCalculatorBuilder withSubbasinSource(String source) {
        this.subbasinSource = source;
        return this;
    }

    public SubbasinTableCalculatorBuilder withReachGroup(String group) {
        this.reachGroup = group;
        return this;
    }

    public SubbasinTableCalculatorBuilder withSubbasinGroup(String group) {
        this.subbasinGroup = group;
        return this;
    }

    public SubbasinTableCalculatorBuilder withReachAttribute(String attribute) {
        this.reachAttribute = attribute;
        return this;
    }

    public SubbasinTableCalculatorBuilder withJunctionAttribute(String attribute) {
        this.junctionAttribute = attribute;
        return this;
    }

    public SubbasinTableCalculatorBuilder withWidthAttribute(String attribute) {
        this.widthAttribute = attribute;
        return this;
    }

    public SubbasinTableCalculatorBuilder withSlopeAttribute(String attribute) {
        this.slopeAttribute = attribute;
        return this;
    }

    public SubbasinTableCalculator build() {
        return new SubbasinTableCalculator(this);
    }

}
