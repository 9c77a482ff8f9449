/*
 * Lists the localized name of every SGraphLagMethod in enum order; there is no typed getter, so
 * callers read the text.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.transform.SGraphLagMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class QuantityComboBox extends ComboBox<String>
{
    public QuantityComboBox()
    {
        String[] options = Arrays.stream(SGraphLagMethod.values())
                .map(SGraphLagMethod::getLocalizedName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(options));
    }
}
