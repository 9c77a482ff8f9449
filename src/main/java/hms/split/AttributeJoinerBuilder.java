/*
 * Collects the primary list, secondary tables and both join field names for AttributeJoiner. build
 * rejects missing or empty lists and missing field names, then passes itself to the
 * package-private constructor, which copies the package-visible fields.
 */
package hms.split;

import hms.data.io.Attributable;
import hms.data.io.AttributeTable;

import java.util.List;

public class AttributeJoinerBuilder {

    List<? extends Attributable> primary;
    String joinField;
    List<AttributeTable> secondary;
    String secondaryJoinField;

    public AttributeJoinerBuilder setPrimary(List<? extends Attributable> primary){
        this.primary = primary;
        return this;
    }


    public AttributeJoinerBuilder setJoinField(String joinField){
        this.joinField = joinField;
        return this;
    }

    public AttributeJoinerBuilder setSecondary(List<AttributeTable> secondary){
        this.secondary = secondary;
        return this;
    }

    public AttributeJoinerBuilder setSecondaryJoinField(String secondaryJoinField){
        this.secondaryJoinField = secondaryJoinField;
        return this;
    }

    public AttributeJoiner build(){

        // Empty lists are rejected here too, so the failure shows up at build time rather than as
        // an empty join result.
        if (primary == null || primary.isEmpty() || secondary == null || secondary.isEmpty()){
            throw new IllegalArgumentException("Two attributable lists must be provided");
        }

        if(joinField == null || secondaryJoinField == null){
            throw new IllegalArgumentException("Each attributable list must have a specified join attribute");
        }

        return new AttributeJoiner(this);
    }


}
