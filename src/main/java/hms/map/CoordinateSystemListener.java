package hms.map;

import hms.model.basin.layer.BasinExtent;
import hms.model.basin.layer.BasinStoreListener;

import java.util.concurrent.atomic.AtomicBoolean;

class CoordinateSystemListener extends BasinStoreListener {
	final MapPanel owner;
	CoordinateSystemListener(MapPanel owner, BasinExtent root) {
		super(root);
		this.owner = owner;
	}

	@Override
	public void onCoordinateSystemChanged(String epsg) {
		// The map projects its layers to the new system and takes its extent again at the next paint.
		owner.setExtentValid(false);
		owner.resetCoordinateTransform();
		// Cleared before refilling, so extents from the previous coordinate system never remain.
		owner.elementExtents.clear();
		owner.elementExtents.putAll(MapPanel.getElementExtents(owner.basin.getMapLayers(), true, true, true, new AtomicBoolean()));
		// The active raster is reloaded only if one is set, so it matches the new coordinate
		// system.
		if (owner.activeRasterElement != null)
			owner.activeRaster = owner.layerCache.open(owner.activeRasterElement, owner.activeRasterElement.getRasterName(), true);
		owner.invalidateLayers();
		owner.repaint();
	}
}
