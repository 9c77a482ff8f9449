package hms.map;

import hms.model.basin.layer.BasinFeature;

import java.io.File;
import java.util.function.Consumer;

/**
 * The shapefile the user chose in the map layers form, handed with the form to the importer.
 * Once the basin's coordinate system is settled, the shapefile is added to the form's basin as a
 * map layer.
 */
class ShapefileLoader implements Consumer<String> {
    final BasinDataPanel owner;
    final File path;

    ShapefileLoader(BasinDataPanel o, File path) {
        owner = o;
        this.path = path;
    }

    /** @param coordinateSystem the basin's coordinate system, which the map projects the layer to */
    @Override
    public void accept(String coordinateSystem) {
        owner.records.addMapLayer(new BasinFeature(owner.records, path.toString()));
    }
}
