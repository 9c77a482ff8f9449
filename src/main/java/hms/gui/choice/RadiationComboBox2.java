/*
 * Lists atmospheric emissivity methods by display name, leaving out UNDEFINED, and maps the chosen
 * label back to its enum value through fromDisplayName.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.radiation.AtmosphericEmissivityType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo-box for atmospheric emissivity methods, excluding the undefined option. */
public class RadiationComboBox2 extends ComboBox<String>
{
    /** Create populated combo-box. */
    public RadiationComboBox2()
    {
        // Options keep enum declaration order without UNDEFINED, so that value can never be picked
        // here.
        String[] methods = Arrays.stream(AtmosphericEmissivityType.values()).
            filter(m -> !m.equals(AtmosphericEmissivityType.UNDEFINED)).
            map(AtmosphericEmissivityType::displayName).toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(methods));
    }

    /** Get selected radiation method. */
    public AtmosphericEmissivityType selectedEmissivityType()
    {
        return AtmosphericEmissivityType.fromDisplayName(getSelectedValue());
    }
}
