/*
 * Lists each LapseRateMode except UNDEFINED_LAPSE_RATE by display name and maps the selected text
 * back with fromDisplayName.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.temperature.LapseRateMode;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class LapseRateComboBox extends ComboBox<String>
{
    public LapseRateComboBox()
    {
        String[] options = Arrays.stream(LapseRateMode.values())
                .filter(s -> !s.equals(LapseRateMode.UNDEFINED_LAPSE_RATE))
                .map(LapseRateMode::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(options));
    }

    public LapseRateMode selectedLapseRate()
    {
        // With no selection, String.valueOf passes the text "null" to the lookup.
        return LapseRateMode.fromDisplayName(String.valueOf(getSelectedItem()));
    }
}
