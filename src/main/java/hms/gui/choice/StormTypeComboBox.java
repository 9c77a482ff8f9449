/*
 * Lists each StormType except UNKNOWN by display name and converts between the shown text and
 * StormType in both directions; instances come only from create, since the constructor is private.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.StormType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class StormTypeComboBox extends ComboBox<String>
{
    private StormTypeComboBox()
    {
        String[] items = Arrays.stream(StormType.values())
                .filter(i -> !i.equals(StormType.UNKNOWN))
                .map(StormType::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }

    public static StormTypeComboBox create()
    {
        StormTypeComboBox cb = new StormTypeComboBox();
        return cb;
    }

    public void select(StormType e)
    {
        // Selects by display name, so UNKNOWN would name a value that is not in the list.
        setValue(e.getDisplayName());
    }

    public StormType selectedStormType()
    {
        return StormType.fromDisplayName(value());
    }

}
