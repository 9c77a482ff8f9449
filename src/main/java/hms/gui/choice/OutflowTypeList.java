/*
 * Shows every InitialMethod by display string, starts on the none item, and converts the current
 * text back with fromDisplayString.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.loss.InitialMethod;

import java.util.Arrays;

public class OutflowTypeList extends ComboBox<String>
{
    public OutflowTypeList()
    {
        setItems(Arrays.stream(InitialMethod.values())
                         .map(InitialMethod::getDisplayString)
                         .toList());
        setValue(noneItem);
    }

    public InitialMethod selectedInitialMethod()
    {
        return InitialMethod.fromDisplayString(value());
    }
}
