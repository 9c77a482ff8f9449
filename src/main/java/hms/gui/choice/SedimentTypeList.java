/*
 * Lists every CapillarityMethod except UNDEFINED by display name, starts on the none item, and
 * maps the current text back to the enum with fromDisplayName.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.loss.CapillarityMethod;

import java.util.Arrays;

public class SedimentTypeList extends ComboBox<String>
{
    public SedimentTypeList()
    {
        setItems(Arrays.stream(CapillarityMethod.values())
                         .filter(i -> !i.equals(CapillarityMethod.UNDEFINED))
                         .map(CapillarityMethod::getDisplayName)
                         .toList());
        setValue(noneItem);
    }

    public CapillarityMethod selectedCapillarityMethod()
    {
        return CapillarityMethod.fromDisplayName(value());
    }
}
