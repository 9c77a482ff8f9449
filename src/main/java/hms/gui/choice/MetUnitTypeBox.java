package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.DisaggMethod;

/**
 * Lists every DisaggMethod except UNDEFINED by display name.
 */
public class MetUnitTypeBox extends ComboBox<String> {

    public MetUnitTypeBox() {
        String[] boxItems = Arrays.stream(DisaggMethod.values())
                .filter(m -> !m.equals(DisaggMethod.UNDEFINED))
                .map(DisaggMethod::displayName)
                .toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(boxItems));
    }

    public DisaggMethod getSelectedUnitType() {
        // Items are display names, so the selection is parsed with fromDisplayName.
        return DisaggMethod.fromDisplayName(selectedValue());
    }
}
