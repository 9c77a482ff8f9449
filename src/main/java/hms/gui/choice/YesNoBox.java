/*
 * Offers localized yes and no labels, exposed as constants for comparing against the selection;
 * the array-built model starts on yes.
 */
package hms.gui.choice;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.gui.dsspath.ComboBox;

public class YesNoBox extends ComboBox<String> {
    public static final String yesLabel = Messages.get("Basin_Yes");
    public static final String noLabel = Messages.get("Basin_No");

    public YesNoBox() {
        String[] boxItems = {yesLabel, noLabel};
        setModel(new DefaultComboBoxModel<>(boxItems));
    }
}
