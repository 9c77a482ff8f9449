/*
 * Lists each SnowMethodType except UNDEFINED by display name and converts the current text back
 * with fromDisplayString, so UNDEFINED is never offered as a choice.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.snow.SnowMethodType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class ModelTypeComboBox extends ComboBox<String>
{
    public ModelTypeComboBox()
    {
        String[] combo = Arrays.stream(SnowMethodType.values())
                .filter(s->!s.equals(SnowMethodType.UNDEFINED))
                .map(SnowMethodType::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(combo));
    }

    public SnowMethodType selectedModelType()
    {
        return SnowMethodType.fromDisplayString(value());
    }
}
