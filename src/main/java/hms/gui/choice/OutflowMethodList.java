/*
 * Offers a fixed subset of five RouteMethod values, NONE first, and maps the chosen display name
 * back to a RouteMethod.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.reservoir.RouteMethod;

import java.util.List;
import java.util.stream.Collectors;

public class OutflowMethodList extends ComboBox<String>
{
    public OutflowMethodList()
    {
        setItems(methods().stream()
                         .map(RouteMethod::getDisplayName)
                         .collect(Collectors.toList()));
    }

    /**
     * This order is the order shown; methods left out of this list cannot be picked.
     */
    private List<RouteMethod> methods()
    {
        return List.of(RouteMethod.NONE,
                RouteMethod.MODIFIED_PULS,
                RouteMethod.SPECIFIED_OUTFLOW,
                RouteMethod.CONTROLLED_OUTFLOW,
                RouteMethod.RULE_BASED);
    }

    public RouteMethod selectedMethod()
    {
        String selected = value();
        // An empty selection reads as NONE instead of being passed to the lookup.
        return selected == null ? RouteMethod.NONE :
                RouteMethod.fromDisplayName(selected);
    }
}
