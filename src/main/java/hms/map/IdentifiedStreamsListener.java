/*
 * Listens to basin layers for the map panel. An updated element has its entry dropped from the
 * shape layer cache, keyed by display name. A refreshed "Identified Streams" layer has its saved
 * raster display style, keyed by the layer's kind, updated from its raster and saved again.
 */
package hms.map;

import hms.map.color.RasterDisplayProperties;
import hms.model.basin.layer.BaseLayer;
import hms.model.basin.layer.BasinLayers;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.layer.LayerObserver;
import hms.model.data.SpatialVariableType;

class IdentifiedStreamsListener extends LayerObserver {
	final MapPanel owner;


	IdentifiedStreamsListener(MapPanel owner, BasinLayers root) {
		super(root);
		this.owner = owner;
	}

	/**
	 * Remove the cache entry of the updated element.
	 * @param child element that was updated
	 */
	@Override
	public void onUpdate(ElementGroup child) {
		owner.shapeLayerCache.remove(child.getDisplayName());
	}

	@Override
	public void onRefresh(ElementGroup el) {
		String name = el.getDisplayName();
		// Only BaseLayer elements carry a raster name and kind, so other elements are skipped.
		if (!(el instanceof BaseLayer))
			return;
		else if (name.equals("Identified Streams")) {
			BaseLayer layer = (BaseLayer) el;
			String src = layer.getRasterName();
			String type = layer.getKind();
			RasterDisplayProperties style = RasterDisplayProperties.load(type);
			// A kind with no saved style has nothing to update, so no new style is created.
			if (style == null)
				return;
			style.updateWithData(src, SpatialVariableType.UNDEFINED);
			style.save(type);
		}
	}
}
