package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.MetUnit;

/**
 * UNDEFINED is left out, so it cannot be chosen.
 */
public class MetUnitBox extends ComboBox<String> {

    public MetUnitBox() {
        String[] boxItems = Arrays.stream(MetUnit.values())
                .filter(m -> !m.equals(MetUnit.UNDEFINED))
                .map(MetUnit::displayName)
                .toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(boxItems));
    }

    /**
     * Relies on MetUnit.fromDisplayName accepting the same strings displayName produced.
     */
    public MetUnit getSelectedUnit() {
        return MetUnit.fromDisplayName(selectedValue());
    }
}
