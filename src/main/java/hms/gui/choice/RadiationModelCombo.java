/*
 * Lists the display name of every radiation model except UNDEFINED, in enum order. It maps the
 * selection back with RadiationModel.fromDisplayID.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.radiation.RadiationModel;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class RadiationModelCombo extends ComboBox<String> {
    public RadiationModelCombo() {
        super();
        setModel(new DefaultComboBoxModel<>(
                Arrays.stream(RadiationModel.values())
                        .filter(p -> !p.equals(RadiationModel.UNDEFINED))
                        .map(RadiationModel::getDisplayName).toArray(String[]::new)));
    }

    public RadiationModel selectedModel() {
        return RadiationModel.fromDisplayID(getSelectedValue());
    }
}
