package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.sediment.TransportMethod;

import java.util.List;

/** Combo-box for user selectable transport method types. */
public class KroneComboBox extends ComboBox<String>
{
    /** Construct and populate combo box. */
    public KroneComboBox()
    {
        // The items are fixed at construction and never refreshed.
        setItems(defaultOptions());
    }

    /** Get options at construction. */
    private List<String> defaultOptions()
    {
        // Only two transport methods are offered, by localized id, with NONE first.
        return List.of(TransportMethod.NONE.getLocalizedId(), TransportMethod.KRONE_PARTHENAIDES.getLocalizedId());
    }
}
