/*
 * Lists the display string of every time-of-maximum-temperature method except UNDEFINED, in enum
 * order. It converts the selected string back through TimeOfMaxTempMethod.fromString.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.TimeOfMaxTempMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class TimeOfMaxTempMethodCombo extends ComboBox<String> {
    public TimeOfMaxTempMethodCombo() {
        super();
        setModel(new DefaultComboBoxModel<>(
                Arrays.stream(TimeOfMaxTempMethod.values())
                        .filter(p -> !p.equals(TimeOfMaxTempMethod.UNDEFINED))
                        .map(TimeOfMaxTempMethod::getDisplayString)
                        .toArray(String[]::new)));
    }

    public TimeOfMaxTempMethod selectedMethod() {
        // The list holds display strings, so fromString receives the display text of the current
        // choice.
        return TimeOfMaxTempMethod.fromString(getSelectedValue());
    }
}
