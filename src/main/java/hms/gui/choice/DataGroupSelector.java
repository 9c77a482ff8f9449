/*
 * Fills the grid-option box with the names of the crop grids of the owner's data type, sorted by
 * collator behind a leading none entry, which starts selected.
 */
package hms.gui.choice;

import java.util.List;
import java.util.stream.Collectors;

import hms.gui.dsspath.ComboBox;
import hms.model.data.DataUtil;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;

public class DataGroupSelector extends GridOptionsComboBox {
  public DataGroupSelector(DataType owner) {
    super(owner);
  }

  @Override
  ComboBox<String> populateAndSelect() {
    // gridSource and quantity come from GridOptionsComboBox; grids of the type that are not
    // CropGrid instances are dropped before their names are taken.
    List<String> groupColl = gridSource.getGridsOfType(quantity).stream()
      .filter(CropGrid.class::isInstance)
      .map(CropGrid.class::cast)
      .map(CropGrid::getName)
      .sorted(DataUtil.getCollator())
      .collect(Collectors.toList());

    groupColl.add(0, this.NONE_LABEL);
    setItems(groupColl);
    selectItem(this.NONE_LABEL);
    return this;
  }
}
