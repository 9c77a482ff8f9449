/*
 * Lists every EtType by display name with NONE_EVAPOTRANS forced to the top, and converts between
 * the shown text and EtType in both directions.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.evap.EtType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;

public class EvapotranspirationComboBox extends ComboBox<String>
{
    public EvapotranspirationComboBox()
    {
        List<String> options = Arrays.stream(EtType.values())
                .filter(i -> !i.equals(EtType.NONE_EVAPOTRANS))
                .map(EtType::getDisplayName)
                .collect(Collectors.toList());
        // NONE_EVAPOTRANS is filtered out and then reinserted at index 0, so it leads the list
        // wherever it sits in the enum.
        options.add(0, EtType.NONE_EVAPOTRANS.getDisplayName());
        setModel(new DefaultComboBoxModel<>(options.toArray(new String[0])));
    }

    public EtType selectedEvapotranspiration()
    {
        return EtType.fromDisplayName(String.valueOf(getSelectedItem()));
    }

    public void setEvapotranspiration(EtType type)
    {
        // Selects by display name; getDisplayName is called on the argument, so it must not be
        // null.
        setSelectedItem(type.getDisplayName());
    }

}
