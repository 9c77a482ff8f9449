package hms.map;

import java.io.File;

/**
 * The shapefile the user chose in the map layers form, handed with the form to the importer.
 */
class ShapefileLoader {
    final BasinDataPanel owner;
    final File path;

    ShapefileLoader(BasinDataPanel o, File path) {
        owner = o;
        this.path = path;
    }
}
