/*
 * Plain JComboBox with two fixed localized choices, grid first and default second; there is no
 * typed getter, so callers read the selected text.
 */
package hms.gui.choice;

import hms.Messages;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class InitialValuesComboBox extends JComboBox<String>
{
    public InitialValuesComboBox()
    {
        String[] options = new String[]{
            Messages.get("Global_GriddedTI_InitialValues_Grid"),
            Messages.get("Global_GriddedTI_InitialValues_Default")};
        setModel(new DefaultComboBoxModel<>(options));
    }
}
