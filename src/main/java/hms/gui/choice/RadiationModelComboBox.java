/*
 * Lists each EarthDistanceReductionType except UNDEFINED by display name and maps the current text
 * back through fromDisplayName, the same names in both directions.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.radiation.EarthDistanceReductionType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class RadiationModelComboBox extends ComboBox<String>
{
    public RadiationModelComboBox()
    {
        String[] options = Arrays.stream(EarthDistanceReductionType.values())
                .filter(s->!s.equals(EarthDistanceReductionType.UNDEFINED))
                .map(EarthDistanceReductionType::displayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(options));
    }

    public EarthDistanceReductionType selectedRadiationModel()
    {
        return EarthDistanceReductionType.fromDisplayName(value());
    }
}
