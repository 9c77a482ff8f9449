/*
 * Offers three UptakeMethod display names, starts with no selection, and parses the selection with
 * fromString; a null selection reaches it as the text null.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.canopy.UptakeMethod;

public class TensionMethodBox extends ComboBox<String> {
    public TensionMethodBox() {
        addItem(UptakeMethod.NONE.getDisplayName());
        addItem(UptakeMethod.SIMPLE.getDisplayName());
        addItem(UptakeMethod.DEFAULT_TENSION_FACTOR.getDisplayName());
        setSelectedValue(ComboBox.NO_SELECTION);
    }

    public UptakeMethod getSelectedMethod() {
        return UptakeMethod.fromString(String.valueOf(getSelectedItem()));
    }
}
