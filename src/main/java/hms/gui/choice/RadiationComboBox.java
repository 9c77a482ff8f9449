/*
 * Lists each SaturationVaporPressureType except UNDEFINED by display name and maps the current
 * text back through fromDisplayName, the same names in both directions.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.radiation.SaturationVaporPressureType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class RadiationComboBox extends ComboBox<String>
{
    public RadiationComboBox()
    {
        String[] options = Arrays.stream(SaturationVaporPressureType.values())
                .filter(s ->!s.equals(SaturationVaporPressureType.UNDEFINED))
                .map(SaturationVaporPressureType::displayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(options));
    }

    public SaturationVaporPressureType selectedVaporPressureType()
    {
        return SaturationVaporPressureType.fromDisplayName(value());
    }
}
