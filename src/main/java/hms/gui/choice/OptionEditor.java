/*
 * Offers two Clark time-area choices, the default and paired data, as Messages text. It turns the
 * selected text into a TimeAreaMethod via fromDisplayName.
 */
package hms.gui.choice;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.basin.transform.TimeAreaMethod;

import javax.swing.DefaultComboBoxModel;

public class OptionEditor extends ComboBox<String> {
    public OptionEditor() {
        setModel(new DefaultComboBoxModel<>(
                new String[]{
                        Messages.getText("ClarkTimeArea_Default"),
                        Messages.getText("ClarkTimeArea_PairedData")}));
    }

    public TimeAreaMethod selectedMethod() {
        return TimeAreaMethod.fromDisplayName(getSelectedValue());
    }
}
