/*
 * Lists the AtmosphericAbsorptionType display names, leaving out UNDEFINED, and maps the selection
 * back through fromDisplayName.
 */
package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.met.radiation.AtmosphericAbsorptionType;

public class RadiationModeBox extends ComboBox<String> {

    public RadiationModeBox() {
        String[] boxItems = Arrays.stream(AtmosphericAbsorptionType.values())
                .filter(m -> !m.equals(AtmosphericAbsorptionType.UNDEFINED))
                .map(AtmosphericAbsorptionType::displayName)
                .toArray(String[]::new);

        // The array-built model selects its first item, so getSelectedMode starts from the first
        // listed type.
        setModel(new DefaultComboBoxModel<>(boxItems));
    }

    public AtmosphericAbsorptionType getSelectedMode() {
        return AtmosphericAbsorptionType.fromDisplayName(selectedValue());
    }
}
