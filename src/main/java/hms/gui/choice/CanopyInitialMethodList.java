/*
 * Shows every CanopyInitialMethod by display string, starts on the none item, and turns the
 * selection back into the enum.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.canopy.CanopyInitialMethod;

import java.util.Arrays;
import java.util.stream.Collectors;

public class CanopyInitialMethodList extends ComboBox<String>
{
    public CanopyInitialMethodList()
    {
        setItems(Arrays.stream(CanopyInitialMethod.values())
                         .map(CanopyInitialMethod::getDisplayString)
                         .collect(Collectors.toList()));
        setValue(noneItem);
    }

    public CanopyInitialMethod selectedInitialMethod()
    {
        // With nothing selected, String.valueOf yields the text "null", which is what
        // fromDisplayString then receives.
        return CanopyInitialMethod.fromDisplayString(String.valueOf(getSelectedItem()));
    }
}
