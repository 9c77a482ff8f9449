/*
 * Describes a parameter by key, index, label and unit. Names and display names fall back to the
 * key and the label.
 */
package hms.model;

import hms.model.data.grid.DataType;

public interface Descriptor {

    String getKey();

    int getIndex();

    String getLabel(boolean alt);

    ModelMethod getUnit();

    default String getDisplayName(boolean alt) {
        return getLabel(alt);
    }

    default String getName() {
        return getKey();
    }

    /**
     * The description and format defaults throw IllegalStateException, so implementations must
     * override them before callers use them.
     */
    default String getDescription() {
        throw new IllegalStateException("Override in implementation");
    }

    default DataType getFormat() {
        throw new IllegalStateException("Override in implementation");
    }
}
