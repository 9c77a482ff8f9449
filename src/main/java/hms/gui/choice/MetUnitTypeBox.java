package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.MetUnitType;

/**
 * Lists every MetUnitType except UNDEFINED by display name.
 */
public class MetUnitTypeBox extends ComboBox<String> {

    public MetUnitTypeBox() {
        String[] boxItems = Arrays.stream(MetUnitType.values())
                .filter(m -> !m.equals(MetUnitType.UNDEFINED))
                .map(MetUnitType::displayName)
                .toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(boxItems));
    }

    public MetUnitType getSelectedUnitType() {
        // Items are display names but are parsed with fromInternalString, so selection only
        // round-trips when the two strings match.
        return MetUnitType.fromInternalString(selectedValue());
    }
}
