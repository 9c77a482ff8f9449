/*
 * Lists the localized display names of every FallVelocityMethod except UNSPECIFIED, in enum order,
 * through the ComboBox item setter; no method maps the choice back to the enum.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.sediment.FallVelocityMethod;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class KindList extends ComboBox<String>
{
    public KindList()
    {
        setItems(availableKinds());
    }

    private List<String> availableKinds()
    {
        return Arrays.stream(FallVelocityMethod.values())
                .filter(val -> !val.equals(FallVelocityMethod.UNSPECIFIED))
                .map(FallVelocityMethod::localizedDisplayName)
                .collect(Collectors.toList());
    }
}
