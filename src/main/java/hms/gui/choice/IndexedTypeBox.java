/*
 * Lets the user pick between no grid mapping and indexed mapping, converting between
 * GridMappingType values and their display names.
 */
package hms.gui.choice;

import java.util.List;
import java.util.stream.Collectors;

import hms.gui.dsspath.ComboBox;
import hms.model.data.gridmapping.GridMappingType;

public class IndexedTypeBox extends ComboBox<String> {

    public IndexedTypeBox() {
        List<String> boxItems = listTypes().stream()
                .map(GridMappingType::getDisplayName)
                .collect(Collectors.toList());
        setItems(boxItems);
    }

    /**
     * Source of the box items in display order, NONE first; a type added here appears in the box.
     */
    public List<GridMappingType> listTypes() {
        return List.of(GridMappingType.NONE, GridMappingType.INDEXED);
    }

    public GridMappingType getSelectedType() {
        return GridMappingType.fromDisplayName(selectedValue());
    }

    public void setSelectedType(GridMappingType type) {
        setSelectedValue(type.getDisplayName());
    }
}
