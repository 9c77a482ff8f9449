/*
 * Forwards each action event to importShapefile() on the panel held by its ConfigurableTable,
 * which opens the shapefile chooser.
 */
package hms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the import shapefile button.
 *
 */
class ImportShapefileListener implements ActionListener {
    final ConfigurableTable owner;
    ImportShapefileListener(ConfigurableTable t) { owner = t; }
    @Override public void actionPerformed(ActionEvent e) { owner.panel.importShapefile(); }
}
