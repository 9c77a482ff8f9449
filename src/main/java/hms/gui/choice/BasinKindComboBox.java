package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.sediment.DepositionLimit;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Combo-box for user selectable deposition limit types. */
public class BasinKindComboBox extends ComboBox<String>
{
    /** Construct and populate combo box. */
    public BasinKindComboBox()
    {
        // The items are fixed at construction and never refreshed.
        setItems(kindNames());
    }

    /** Get options at construction. */
    private List<String> kindNames()
    {
        // Every deposition limit is listed in declaration order, with none filtered out.
        return Arrays.stream(DepositionLimit.values()).map(DepositionLimit::getDisplayName).collect(Collectors.toList());
    }
}
