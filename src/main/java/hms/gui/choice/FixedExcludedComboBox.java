/*
 * Lists the display names of every InfiltrationType except UNDEFINED and FIXED, in enum order;
 * there is no typed getter, so callers read the chosen text.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.surface.InfiltrationType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class FixedExcludedComboBox extends ComboBox<String>
{
    public FixedExcludedComboBox()
    {
        String[] options = Arrays.stream(InfiltrationType.values())
                .filter(s -> !(s.equals(InfiltrationType.UNDEFINED) || s.equals(InfiltrationType.FIXED)))
                .map(InfiltrationType::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(options));
    }
}
