/*
 * Lists the display names of every ErosionLimit except UNSPECIFIED, in enum order, through the
 * ComboBox item setter; there is no typed getter, so callers read the chosen text.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.sediment.ErosionLimit;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class BasinTypeList extends ComboBox<String>
{
    public BasinTypeList()
    {
        setItems(availableBasinTypes());
    }

    private List<String> availableBasinTypes()
    {
        return Arrays.stream(ErosionLimit.values())
                .filter(limit -> !limit.equals(ErosionLimit.UNSPECIFIED))
                .map(ErosionLimit::getDisplayName)
                .collect(Collectors.toList());
    }
}
