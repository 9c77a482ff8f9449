package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.transform.ClarkMethodType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo-box for user selectable Clark method types. */
public class MethodEditor extends ComboBox<String>
{
    /** Create combo box and populate with enum types. */
    public MethodEditor()
    {
        // Every Clark method type is listed in declaration order, with none excluded.
        String[] methods = Arrays.stream(ClarkMethodType.values()).
            map(ClarkMethodType::getDisplayName).
            toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(methods));
    }
}
