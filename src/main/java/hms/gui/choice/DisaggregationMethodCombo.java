/*
 * Lists the display string of every disaggregation method except UNDEFINED, in enum order. It
 * turns the selected string back into a method with fromDisplayString.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.temperature.DisaggregationMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class DisaggregationMethodCombo extends ComboBox<String> {
    public DisaggregationMethodCombo() {
        super();
        setModel(new DefaultComboBoxModel<>(
                Arrays.stream(DisaggregationMethod.values())
                        .filter(p -> !p.equals(DisaggregationMethod.UNDEFINED))
                        .map(DisaggregationMethod::getDisplayString)
                        .toArray(String[]::new)));
    }
    /**
     * Reverses the constructor's mapping, from display string back to method.
     */
    public DisaggregationMethod selectedMethod() {
        return DisaggregationMethod.fromDisplayString(getSelectedValue());
    }
}
