/*
 * Lists DiscretizationType display names with the first slot relabelled, and hands whatever text
 * is shown to DiscretizationType.fromName.
 */
package hms.gui.choice;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.basin.discretization.DiscretizationType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class DiscretizationComboBox extends ComboBox<String>
{
    public DiscretizationComboBox()
    {
        String[] options = Arrays.stream(DiscretizationType.values())
                .map(DiscretizationType::getDisplayName)
                .toArray(String[]::new);
        // The first constant's name is replaced by a localized none label; indexing slot 0 needs
        // the enum to have at least one constant.
        options[0] = Messages.get("discretization_none_selection");
        setModel(new DefaultComboBoxModel<>(options));
    }

    public DiscretizationType selectedDiscretization()
    {
        return DiscretizationType.fromName(String.valueOf(getSelectedItem()));
    }
}
