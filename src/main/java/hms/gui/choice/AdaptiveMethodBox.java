/*
 * Offers a choice between two localized adaptive-method labels and reports whether the automatic
 * label is the one selected.
 */
package hms.gui.choice;

import java.util.List;
import java.util.Objects;

import hms.Messages;
import hms.gui.dsspath.ComboBox;

public class AdaptiveMethodBox extends ComboBox<String> {
    public static final String automaticLabel = Messages.get("ElementReservoir_Adaptive_Automatic");
    public static final String controlSpecLabel = Messages.get("ElementReservoir_Adaptive_ControlSpec");

    public AdaptiveMethodBox() {
        setItems(List.of(automaticLabel, controlSpecLabel));
    }

    /**
     * Objects.equals makes a null selection read as not automatic.
     */
    public boolean isAutomatic() {
        return Objects.equals(selectedValue(), automaticLabel);
    }
}
