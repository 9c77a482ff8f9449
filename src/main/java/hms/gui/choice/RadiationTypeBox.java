/*
 * Lists the AspectReductionType display names, leaving out UNDEFINED, and maps the selection back
 * through fromDisplayName.
 */
package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.met.radiation.AspectReductionType;

public class RadiationTypeBox extends ComboBox<String> {

    public RadiationTypeBox() {
        String[] boxItems = Arrays.stream(AspectReductionType.values())
                .filter(m -> !m.equals(AspectReductionType.UNDEFINED))
                .map(AspectReductionType::displayName)
                .toArray(String[]::new);

        // The array-built model selects its first item, so getSelectedType starts from the first
        // listed type.
        setModel(new DefaultComboBoxModel<>(boxItems));
    }

    public AspectReductionType getSelectedType() {
        return AspectReductionType.fromDisplayName(selectedValue());
    }
}
