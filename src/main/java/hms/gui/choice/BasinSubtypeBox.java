/*
 * Lists the WetMeltMethod display names, leaving out UNDEFINED, and maps the selected name back
 * through fromDisplayName.
 */
package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.snow.WetMeltMethod;

public class BasinSubtypeBox extends ComboBox<String> {

    public BasinSubtypeBox() {
        String[] boxItems = Arrays.stream(WetMeltMethod.values())
                .filter(m -> !m.equals(WetMeltMethod.UNDEFINED))
                .map(WetMeltMethod::getDisplayName)
                .toArray(String[]::new);

        // The array-built model starts with its first method selected, so getSelectedType has a
        // value before the user picks anything.
        setModel(new DefaultComboBoxModel<>(boxItems));
    }

    public WetMeltMethod getSelectedType() {
        return WetMeltMethod.fromDisplayName(selectedValue());
    }
}
