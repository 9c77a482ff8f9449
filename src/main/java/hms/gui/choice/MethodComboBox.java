/*
 * Lists the display strings of every ThemeMode in a plain JComboBox; selectedMethod returns the
 * raw text, which is "null" when nothing is selected, not a ThemeMode.
 */
package hms.gui.choice;

import hms.util.ThemeMode;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class MethodComboBox extends JComboBox<String>
{
    public MethodComboBox()
    {
        String[] options = Arrays.stream(ThemeMode.values())
                .map(ThemeMode::getDisplayString)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(options));
    }

    public String selectedMethod()
    {
        return String.valueOf(getSelectedItem());
    }
}
