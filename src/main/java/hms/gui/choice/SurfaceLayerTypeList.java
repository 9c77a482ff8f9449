/*
 * Shows every SurfaceLayerType by display name, starts on the none item, and maps the selected
 * text back with fromDisplayName.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.loss.SurfaceLayerType;

import java.util.Arrays;
import java.util.stream.Collectors;

public class SurfaceLayerTypeList extends ComboBox<String>
{
    public SurfaceLayerTypeList()
    {
        setItems(Arrays.stream(SurfaceLayerType.values())
                         .map(SurfaceLayerType::getDisplayName)
                         .collect(Collectors.toList()));
        setValue(noneItem);
    }

    public SurfaceLayerType selectedSurfaceLayerType()
    {
        // No selection becomes the text "null" through String.valueOf.
        return SurfaceLayerType.fromDisplayName(String.valueOf(getSelectedItem()));
    }
}
