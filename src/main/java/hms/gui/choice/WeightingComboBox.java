/*
 * Lists every InitialValueMode by display string, starts on the none item, and converts the
 * selection back to the enum.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.snow.InitialValueMode;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class WeightingComboBox extends ComboBox<String>
{
    public WeightingComboBox()
    {
        List<String> items = Arrays.stream(InitialValueMode.values())
                .map(InitialValueMode::getDisplayString)
                .collect(Collectors.toList());
        setItems(items);
        setValue(noneItem);
    }

    public void setDisplayString(String displayString)
    {
        // Takes raw display text, so a caller holding an InitialValueMode passes its display
        // string.
        setValue(displayString);
    }

    public InitialValueMode selectedWeighting()
    {
        // An empty selection reaches fromDisplayString as the text "null".
        return InitialValueMode.fromDisplayString(String.valueOf(getSelectedItem()));
    }
}
