/*
 * Lists the AlbedoMethod labels, leaving out UNDEFINED, and turns the selected label back into an
 * AlbedoMethod.
 */
package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.snow.AlbedoMethod;

public class BasinLayerTypeBox extends ComboBox<String> {

    public BasinLayerTypeBox() {
        String[] boxItems = Arrays.stream(AlbedoMethod.values())
                .filter(method -> !method.equals(AlbedoMethod.UNDEFINED))
                .map(AlbedoMethod::getLabel)
                .toArray(String[]::new);

        // A DefaultComboBoxModel built from an array selects its first element, so the first
        // listed method starts selected.
        setModel(new DefaultComboBoxModel<>(boxItems));
    }

    public AlbedoMethod getSelectedType() {
        return AlbedoMethod.fromInternalString(selectedValue());
    }
}
