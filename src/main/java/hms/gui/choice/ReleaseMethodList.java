/*
 * Offers a fixed list of five SedimentMethod values, starts on the none item, and maps the chosen
 * display name back to a SedimentMethod.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.reservoir.SedimentMethod;

import java.util.List;
import java.util.stream.Collectors;

public class ReleaseMethodList extends ComboBox<String>
{
    public ReleaseMethodList()
    {
        setItems(methods().stream()
                         .map(SedimentMethod::getDisplayName)
                         .collect(Collectors.toList()));
        setValue(noneItem);
    }

    /**
     * Public; List.of returns a new unmodifiable list on each call, and its order is the order
     * shown.
     */
    public List<SedimentMethod> methods()
    {
        return List.of(SedimentMethod.BRUNE_VARIABLE_TRAP,
                       SedimentMethod.CHEN_VARIABLE_TRAP,
                       SedimentMethod.ZERO,
                       SedimentMethod.SPECIFIED_RELEASE,
                       SedimentMethod.PASS_THROUGH);
    }

    public SedimentMethod selectedMethod()
    {
        return SedimentMethod.fromDisplayName(value());
    }
}
