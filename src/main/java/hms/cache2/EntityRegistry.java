/*
 * Keeps crop grids keyed by EntityEntry.of; delete and dispose both detach the grid's listeners
 * first, then drop its map entry through the base delete.
 */
package hms.cache2;

import hms.model.data.grid.CropGrid;

public final class EntityRegistry extends KeyedRegistry<CropGrid, EntityEntry> {

    public void dispose(CropGrid data) {
        data.detachListeners();
        super.delete(data);
    }

    @Override
    protected EntityEntry keyOf(CropGrid data) {
        return EntityEntry.of(data);
    }

    @Override
    public void delete(CropGrid entity) {
        dispose(entity);
    }
}
