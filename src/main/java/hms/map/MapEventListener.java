package hms.map;

import hms.map.layer.MapLayerRenderer;
import hms.map.ogr.MapLayer;
import hms.model.basin.layer.BaseLayer;
import hms.model.basin.layer.BasinFeature;
import hms.model.basin.layer.BasinLayers;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.layer.LayerObserver;

import java.util.logging.Level;

import javax.swing.SwingUtilities;

class MapEventListener extends LayerObserver {
	final MapController owner;

	public MapEventListener(MapController owner, BasinLayers root) {
		super(root);
		this.owner = owner;
	}

	/**
	 * Evict the cached data of an updated feature and update the subbasin layer,
	 * or mark the layers complete for an updated layer.
	 * @param child layer or feature element that was updated
	 */
	@Override
	public void onUpdate(ElementGroup child) {
		// A feature's cached map data is evicted by path. If no subbasin layer exists the method
		// returns early, with no repaint.
		if (child instanceof BasinFeature) {
			BasinFeature feature = (BasinFeature) child;
			MapLayer.evict(feature.getPath());
			MapLayerRenderer item = (MapLayerRenderer) owner.canvas.getLayerManager().findItem(MapPanel.SUBBASIN_LAYER_ID);
			if (item == null)
				return;
			item.setBasins(owner.canvas.getSubbasinNodes(true));
		} else if (child instanceof BaseLayer) {
			owner.canvas.getLayerManager().markStale();
		}
		repaintIfNeeded(child);
	}

	@Override
	public void onHidden(ElementGroup element) {
		repaintIfNeeded(element);
	}

	@Override
	public void onShown(ElementGroup element) {
		// An element that is shown is handled as added at index 0; a hidden one is handled as
		// removed.
		if (element.isShown())
			onAdded(element, 0);
		else
			onRemoved(element);
	}

	@Override
	public void onRefresh(ElementGroup el) {
		if (el instanceof BaseLayer) {
			BaseLayer layer = (BaseLayer) el;
			// The raster is recached before the repaint check, so a later redraw uses the
			// refreshed data.
			owner.canvas.cacheRaster(layer);
		}
		repaintIfNeeded(el);
	}

	@Override
	public void onMoved(ElementGroup child) {
		refreshLayerExtent(child);
		repaintIfNeeded(child);
	}

	@Override
	public void onRemoved(ElementGroup child) {
		refreshLayerExtent(child);
		repaintIfNeeded(child);
	}

	@Override
	public void onAdded(ElementGroup child, int index) {
		refreshLayerExtent(child);
		repaintIfNeeded(child);
	}

	/**
	 * Update the subbasins of the subbasin layer for a feature element
	 * @param event
	 */
	private void refreshLayerExtent(ElementGroup event) {
		// Only feature elements affect the subbasin layer. Errors are logged and do not stop the
		// repaint that follows.
		if (event instanceof BasinFeature) {
			try {
				MapLayerRenderer item = (MapLayerRenderer) owner.canvas.getLayerManager().findItem(MapPanel.SUBBASIN_LAYER_ID);
				if (item != null)
					item.setBasins(owner.canvas.getSubbasinNodes(true));
			} catch (Exception x) {
				MapController.LOG.log(Level.SEVERE, x, x::getMessage);
			}
		}
	}

	/**
	 * Refresh the map depending on a flag
	 * @param event
	 */
	private void repaintIfNeeded(ElementGroup event) {
		// The element is not read. When refresh is enabled, the whole map is rebuilt for any
		// change, on the event thread: the basin's layers notify under their lock, which the
		// background paint the redraw waits for takes too.
		if (owner.isRefreshEnabled()) {
			SwingUtilities.invokeLater(owner.canvas::refreshMap);
		}
	}
}
