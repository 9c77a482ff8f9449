package hms.cache2;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;

/**
 * Key of a grid in the EntityRegistry: its data type and name.
 */
public record EntityEntry(DataType type, String name) {

    public static EntityEntry of(CropGrid grid) {
        return new EntityEntry(grid.getType(), grid.getName());
    }

    public static EntityEntry keyFor(CropGrid grid) {
        return of(grid);
    }

    public static EntityEntry keyOf(DataType type, String name) {
        return new EntityEntry(type, name);
    }
}
