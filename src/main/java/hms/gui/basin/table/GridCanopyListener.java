/*
 * Relays grid data-store changes to a DynamicCanopyTable by refilling its grid combo and checking
 * column 5 of every row. A rename passes the old and new names so rows keep the renamed grid;
 * additions, removals and replacements only reset rows whose grid is no longer listed.
 */
package hms.gui.basin.table;

class GridCanopyListener extends hms.model.data.grid.DataListener {
    final DynamicCanopyTable owner;

    GridCanopyListener(DynamicCanopyTable panel, hms.model.ModelBase abstractSingleton) {
        super(abstractSingleton);
        this.owner = panel;
    }

    @Override
    public void onGridAdded(hms.model.data.grid.CropGrid cropGrid) {
        owner.updateComboModel(owner.gridMethodCombo, owner::listCropCoefficientGrids, 5, null, null);
    }

    @Override
    public void onGridRemoved(hms.model.data.grid.CropGrid cropGrid) {
        owner.updateComboModel(owner.gridMethodCombo, owner::listCropCoefficientGrids, 5, null, null);
    }

    @Override
    public void onGridRenamed(String oldName, hms.model.data.grid.CropGrid cropGrid) {
        owner.updateComboModel(owner.gridMethodCombo, owner::listCropCoefficientGrids, 5, oldName, cropGrid.getName());
    }

    @Override
    public void onGridReplaced(hms.model.data.grid.CropGrid cropGrid, hms.model.data.grid.CropGrid cropGrid2) {
        // A replacement passes no names, so a row keeps its grid name only if the refreshed list
        // still contains it.
        owner.updateComboModel(owner.gridMethodCombo, owner::listCropCoefficientGrids, 5, null, null);
    }
}
