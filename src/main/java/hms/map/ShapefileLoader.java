package hms.map;

import hms.model.basin.layer.BasinFeature;
import hms.model.basin.layer.BasinLayers;

import java.io.File;
import java.util.function.Consumer;

/**
 * The shapefile the user chose in the map layers form, handed with the form's layer list to the
 * importer. Once the basin's coordinate system is settled, the shapefile is added to that list as a
 * map layer (the form may have been closed and released meanwhile).
 */
class ShapefileLoader implements Consumer<String> {
    final BasinLayers records;
    final File path;

    ShapefileLoader(BasinDataPanel o, File path) {
        records = o.records;
        this.path = path;
    }

    /** @param coordinateSystem the basin's coordinate system, which the map projects the layer to */
    @Override
    public void accept(String coordinateSystem) {
        records.addMapLayer(new BasinFeature(records, path.toString()));
    }
}
