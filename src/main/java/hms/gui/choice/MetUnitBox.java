/*
 * Lists the StormCharacteristic display names, leaving out UNDEFINED, and maps the selection back
 * to a StormCharacteristic.
 */
package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.StormCharacteristic;

public class MetUnitBox extends ComboBox<String> {

    public MetUnitBox() {
        String[] boxItems = Arrays.stream(StormCharacteristic.values())
                .filter(m -> !m.equals(StormCharacteristic.UNDEFINED))
                .map(StormCharacteristic::displayName)
                .toArray(String[]::new);

        // The array-built model selects its first item, so the box starts on the first listed
        // characteristic rather than empty.
        setModel(new DefaultComboBoxModel<>(boxItems));
    }

    /**
     * Relies on StormCharacteristic.fromDisplayName accepting the same strings displayName produced.
     */
    public StormCharacteristic getSelectedUnit() {
        return StormCharacteristic.fromDisplayName(selectedValue());
    }
}
