/*
 * Lists each PrecipMethodType except UNKNOWN by display name and maps the chosen text back to the
 * enum.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.PrecipMethodType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class PrecipMethodComboBox extends ComboBox<String>
{
    /**
     * Private, so instances come only from create.
     */
    private PrecipMethodComboBox()
    {
        String[] items = Arrays.stream(PrecipMethodType.values())
                .filter(i -> !i.equals(PrecipMethodType.UNKNOWN))
                .map(PrecipMethodType::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }

    public static PrecipMethodComboBox create()
    {
        PrecipMethodComboBox cb = new PrecipMethodComboBox();
        return cb;
    }

    public PrecipMethodType selectedPrecipMethod()
    {
        return PrecipMethodType.fromDisplayName(value());
    }

    /**
     * Alias of selectedPrecipMethod; both return the same lookup of the shown text.
     */
    public PrecipMethodType selectedMethod()
    {
        return selectedPrecipMethod();
    }


}
