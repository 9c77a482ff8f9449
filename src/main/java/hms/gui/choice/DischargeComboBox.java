/*
 * Lists every GroundMeltMethod except UNDEFINED by display name and maps the current text back to
 * the enum, so UNDEFINED is never offered as a choice.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class DischargeComboBox extends ComboBox<String>
{
    public DischargeComboBox()
    {
        String[] options = Arrays.stream(hms.model.basin.snow.GroundMeltMethod.values())
                .filter(m -> !m.equals(hms.model.basin.snow.GroundMeltMethod.UNDEFINED))
                .map(hms.model.basin.snow.GroundMeltMethod::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(options));
    }

    public hms.model.basin.snow.GroundMeltMethod selectedGroundMeltMethod()
    {
        // The value read is the shown text, so the lookup goes through the same display names used
        // to fill the list.
        return hms.model.basin.snow.GroundMeltMethod.fromDisplayString(value());
    }
}
