package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.transform.ClarkMethodType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo-box for Clark method type selection. */
public class BasinTypeSelector extends ComboBox<String>
{
    /** Create combo box and populate with enum values. */
    public BasinTypeSelector()
    {
        // All Clark types are listed in declaration order, as display names.
        String[] basin_types = Arrays.stream(ClarkMethodType.values()).
            map(ClarkMethodType::getDisplayName).
            toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(basin_types));
    }

    /** Get selected Clark method type. */
    public ClarkMethodType selectedBasinType()
    {
        // The display name is mapped back to the enum value through fromDisplayName.
        return ClarkMethodType.fromDisplayName(getSelectedValue());
    }
}
