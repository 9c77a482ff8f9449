/*
 * Offers the display name of each Snyder method, in enum order and unfiltered. It has no accessor
 * for the selection.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.transform.SnyderMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class SnyderMethodCombo extends ComboBox<String> {
    public SnyderMethodCombo() {
        String[] values = Arrays.stream(SnyderMethod.values()).map(SnyderMethod::getDisplayName).toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(values));
    }
}
