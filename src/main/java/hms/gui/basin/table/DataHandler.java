/*
 * Listens to the project's grid store and keeps the gridded temperature index snow row's initial
 * grid names in step with it. A removal is treated as a rename to the empty string, so both events
 * share one routine. That routine picks the row field by the grid's type and changes it only when
 * the field equals the old name.
 */
package hms.gui.basin.table;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;

import java.util.Objects;

/**
 * Keeps the gridded temperature index snow row's initial grid names valid when project grids are
 * removed or renamed. Only the name held for the grid's own data type is touched.
 */
class DataHandler extends DataListener {
    final SnowmeltEditorModel owner;

    DataHandler(SnowmeltEditorModel owner, ModelBase grids) {
        super(grids);
        this.owner = owner;
    }

    @Override
    public void onGridRemoved(CropGrid grid) {
        // For example, removing SWE grid A while the row's SWE grid is A sets that name to "".
        onGridRenamed(grid.getName(), "", grid);
    }

    @Override
    public void onGridRenamed(String oldName, CropGrid grid) {
        onGridRenamed(oldName, grid.getName(), grid);
    }

    private void onGridRenamed(String oldName, String newName, CropGrid grid) {
        switch (grid.getType()) {
            case SNOW_WATER_EQUIVALENT:
                // Objects.equals accepts a null name in the row; a name that does not match, such
                // as another grid of the same type, is left unchanged.
                if (Objects.equals(owner.initialSweGrid, oldName)) {
                    owner.setSweGrid(newName);
                }
                break;
            case COLD_CONTENT:
                if (Objects.equals(owner.initialCcGrid, oldName)) {
                    owner.setCcGrid(newName);
                }
                break;
            case LIQUID_WATER_CONTENT:
                if (Objects.equals(owner.initialLiquidGrid, oldName)) {
                    owner.setLiquidGrid(newName);
                }
                break;
            case COLD_CONTENT_ATI:
                if (Objects.equals(owner.initialCcAtiGrid, oldName)) {
                    owner.setCcAtiGrid(newName);
                }
                break;
            case MELT_RATE_ATI:
                if (Objects.equals(owner.initialMeltAtiGrid, oldName)) {
                    owner.setMeltAtiGrid(newName);
                }
                break;
            // Other grid types have no initial-name field in this row and are ignored.
            default:
                break;
        }
    }
}
