/*
 * Keeps a SnowmeltEditorModel's five chosen initial-condition grids in step with grid removals and
 * renames reported through DataListener callbacks. Each callback switches on the grid's type to
 * pick one of the owner's initial grid names and compares it with the affected name. On a match, a
 * removal clears the choice to an empty string and a rename moves it to the new name.
 */
package hms.gui.basin.table;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;

class GridValueListener extends DataListener {
    /**
     * Editor model whose initial grid names are read directly and changed through its setters.
     */
    final SnowmeltEditorModel owner;

    GridValueListener(SnowmeltEditorModel model, ModelBase base) {
        super(base);
        owner = model;
    }

    @Override
    public void onGridRemoved(CropGrid grid) {
        // Grid types not listed leave the owner unchanged, and a non-matching name is ignored; for
        // example, removing grid B while the snow water equivalent choice is A does nothing.
        switch (grid.getType()) {
            case SNOW_WATER_EQUIVALENT:
                if (owner.initialSweGrid.equals(grid.getName())) {
                    owner.setSweGrid("");
                }
                break;
            case COLD_CONTENT:
                if (owner.initialCcGrid.equals(grid.getName())) {
                    owner.setCcGrid("");
                }
                break;
            case LIQUID_WATER_CONTENT:
                if (owner.initialLiquidGrid.equals(grid.getName())) {
                    owner.setLiquidGrid("");
                }
                break;
            case COLD_CONTENT_ATI:
                if (owner.initialCcAtiGrid.equals(grid.getName())) {
                    owner.setCcAtiGrid("");
                }
                break;
            case MELT_RATE_ATI:
                if (owner.initialMeltAtiGrid.equals(grid.getName())) {
                    owner.setMeltAtiGrid("");
                }
                break;
        }
    }

    @Override
    public void onGridRenamed(String oldName, CropGrid grid) {
        // The grid already carries its new name, so each match tests oldName.
        String newName = grid.getName();
        switch (grid.getType()) {
            case SNOW_WATER_EQUIVALENT:
                if (owner.initialSweGrid.equals(oldName)) {
                    owner.setSweGrid(newName);
                }
                break;
            case COLD_CONTENT:
                if (owner.initialCcGrid.equals(oldName)) {
                    owner.setCcGrid(newName);
                }
                break;
            case LIQUID_WATER_CONTENT:
                if (owner.initialLiquidGrid.equals(oldName)) {
                    owner.setLiquidGrid(newName);
                }
                break;
            case COLD_CONTENT_ATI:
                if (owner.initialCcAtiGrid.equals(oldName)) {
                    owner.setCcAtiGrid(newName);
                }
                break;
            case MELT_RATE_ATI:
                if (owner.initialMeltAtiGrid.equals(oldName)) {
                    owner.setMeltAtiGrid(newName);
                }
                break;
        }
    }
}
