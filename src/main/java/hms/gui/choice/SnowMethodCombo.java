/*
 * Lists snow methods by display name with NONE first and UNDEFINED left out, and maps the
 * selection back through fromDisplayName.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.snow.SnowMethod;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;

/** A combo box that hides some inappropriate snow model choices  */
public class SnowMethodCombo extends ComboBox<String> {
    public SnowMethodCombo() {
        List<String> items = Arrays.stream(SnowMethod.values())
                .filter(m -> (!m.equals(SnowMethod.UNDEFINED)) && (!m.equals(SnowMethod.NONE)))
                .map(SnowMethod::getDisplayName)
                .collect(Collectors.toList());
        // Index 0 places NONE first, whatever its position in the enum.
        items.add(0, SnowMethod.NONE.getDisplayName());
        setModel(new DefaultComboBoxModel<>(items.toArray(new String[0])));
    }

    public SnowMethod selectedMethod() {
        return SnowMethod.fromDisplayName(
                String.valueOf(getSelectedItem()));
    }
}
