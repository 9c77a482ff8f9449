package hms.gui.choice;

import hms.Messages;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Combo-box for picking either the initial options, or all available options. */
public class GlobalSelectionComboBox extends JComboBox<String>
{
    /**
     * Public so callers can compare the selected item against these labels.
     */
    public static final String SHOW_ALL = Messages.getText("Global_Selection_Show_All");
    public static final String SHOW_INITIAL = Messages.getText("Global_Selection_Show_Initial");

    public GlobalSelectionComboBox()
    {
        // The initial option is listed first, so it is selected by default.
        String[] items = {SHOW_INITIAL, SHOW_ALL};
        setModel(new DefaultComboBoxModel<>(items));
    }
}
