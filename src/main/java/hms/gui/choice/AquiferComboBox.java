/*
 * Offers every GridType by display name and converts between that text and the enum, so callers
 * select and read aquifer grid types rather than strings.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.GridType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class AquiferComboBox extends ComboBox<String>
{
    public AquiferComboBox()
    {
        String[] options = Arrays.stream(GridType.values())
                .map(GridType::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(options));
    }

    public void select(GridType e)
    {
        setValue(e.getDisplayName());
    }

    public void setSelectedAquifer(GridType e)
    {
        select(e);
    }

    public GridType selectedGridType()
    {
        // The shown text is mapped back through GridType.fromString, the same display names in
        // both directions.
        return GridType.fromString(value());
    }
}
