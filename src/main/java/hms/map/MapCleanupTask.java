package hms.map;

import hms.map.ogr.OgrDataSource;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

import javax.swing.SwingUtilities;

/**
 * Closes every open OGR data source when the basin model stops; an element added to the basin has
 * the map drop its element caches, so it is drawn and labelled; an element renamed (the model's
 * named event) also has the map draw its element layers again, so it is labelled by its new name.
 */
class MapCleanupTask extends BasinListenerAdapter3 {
	final MapPanel owner;
	MapCleanupTask(MapPanel owner, BasinModel2 model) {
		super(model);
		this.owner = owner;
	}

	@Override
	public void onStop() {
		OgrDataSource.closeAll();
	}

	@Override
	public void onElementAdded(BasinElement2 element) {
		SwingUtilities.invokeLater(owner::updateElements);
	}

	@Override
	public void onNamedEvent(String oldName, String newName) {
		SwingUtilities.invokeLater(() -> {
			owner.updateElements();
			owner.removeBasinLayers();
		});
	}
}
