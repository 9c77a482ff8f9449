package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.reservoir.DepositionShape;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo-box for user selectable deposition shape types. */
public class BasinIndexComboBox extends ComboBox<String>
{
    /** Construct and populate combo box. */
    public BasinIndexComboBox()
    {
        // NONE is excluded, so it can never be selected.
        String[] options = Arrays.stream(DepositionShape.values()).
                filter(v -> !v.equals(DepositionShape.NONE)).
                map(DepositionShape::getDisplayName).
                toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(options));
    }

    /** Get selected deposition shape. */
    public DepositionShape selectedIndex()
    {
        // Maps the selected display name back to the enum through fromDisplayName.
        return DepositionShape.fromDisplayName(getSelectedValue());
    }
}
