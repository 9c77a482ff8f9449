/*
 * Callback that applies a text value to the given descriptor.
 */
package hms.gui.basin.table;

import hms.model.Descriptor;

public interface ParameterValueSetter {
    void setValue(Descriptor pd, String text);
}
