/*
 * Carries basin schematic property changes into the MapController's shared fields and redraws the
 * canvas through its layer manager. There are three redraw paths. The label, no-shapes and terrain
 * layers are passed to setLabel. The raster or shape layer item's visibility is toggled. If that
 * item is missing, a full refreshMap is posted to the event queue. Selection and coordinate
 * changes reset the canvas extent and transform instead.
 */
package hms.map;

import hms.map.color.ColorPaletteBuilder;
import hms.map.layer.RasterLayer;
import hms.map.paint.PaintItem;
import hms.model.basin.BasinListenerHolder;
import hms.model.basin.BasinSchematicProperties;

import javax.swing.SwingUtilities;

/**
 * Keeps the map controller's display flags in step with the basin schematic properties. Each
 * setter redraws only when the value actually changes; the whole map is rebuilt on the event
 * thread, after the notifier has let its locks go.
 */
class BasinMapListener extends BasinListenerHolder {
	/**
	 * The controller's fields are written directly, so the controller reads these values on its
	 * next paint.
	 */
	final MapController owner;
	public BasinMapListener(MapController owner, BasinSchematicProperties aHolder) {
		super(aHolder);
		this.owner = owner;
	}

	@Override
	public void setLayerActive(boolean aBool) {
		if (aBool != owner.layerActive) {
			owner.layerActive = aBool;
			refreshView();
		}
	}

	/**
	 * Shared by the three flag setters. It passes the label, no-shapes and terrain layer ids to
	 * setLabel and then repaints the canvas.
	 */
	private void refreshView() {
		owner.canvas.getLayerManager().setLabel(MapPanel.LABEL_LAYER_ID);
		owner.canvas.getLayerManager().setLabel(MapPanel.NO_SHAPES_LAYER_ID);
		owner.canvas.getLayerManager().setLabel(MapPanel.TERRAIN_LAYER_ID);
		owner.canvas.repaint();
	}

	@Override
	public void setLevel(int aLevel) {
		if (aLevel != owner.level) {
			owner.level = aLevel;
			refreshView();
		}
	}

	@Override
	public void setEnabledFlag(boolean aBool) {
		if (aBool != owner.enabledFlag) {
			owner.enabledFlag = aBool;
			refreshView();
		}
	}

	@Override
	public void onTimeSeries(String anEvent, int top) {
		// The event name and top are not read. The raster extent is reset at once, while the full
		// rebuild is posted to run later on the event thread.
		owner.canvas.resetRasterExtent();
		SwingUtilities.invokeLater(owner.canvas::refreshMap);
	}

	@Override
	public void onSelection(String name) {
		// The extent is marked invalid and the transform reset before the layers are invalidated
		// and repainted; the name is not read.
		owner.canvas.setExtentValid(false);
		owner.canvas.resetCoordinateTransform();
		owner.canvas.invalidateLayers();
		owner.canvas.repaint();
	}

	@Override
	public void setStreamLayerActive(boolean aBool) {
		// Set true only when no raster layer item exists, in which case a full map refresh is
		// posted at the end.
		boolean flag = false;
		if (aBool != owner.streamLayerActive) {
			owner.streamLayerActive = aBool;
			owner.canvas.resetRasterExtent();
			if (!flag) {
				PaintItem item = owner.canvas.getLayerManager().findItem(MapPanel.RASTER_LAYER_ID);
				if (item == null) {
					flag = true;
				} else {
					// A non-cacheable item is passed to setLabel. A cacheable one makes the layer
					// manager refresh as a whole.
					item.setVisible(aBool);
					if (!item.isCacheable())
						owner.canvas.getLayerManager().setLabel(MapPanel.RASTER_LAYER_ID);
					else
						owner.canvas.getLayerManager().refresh();
					owner.canvas.repaint();
				}
			}
		}
		if (flag)
			SwingUtilities.invokeLater(owner.canvas::refreshMap);
	}

	@Override
	public void setReachLayerActive(boolean aBool) {
		// Same path as setStreamLayerActive, applied to the shape layer item.
		boolean flag = false;
		if (aBool != owner.reachLayerActive) {
			owner.reachLayerActive = aBool;
			owner.canvas.resetRasterExtent();
			if (!flag) {
				PaintItem item = owner.canvas.getLayerManager().findItem(MapPanel.SHAPE_LAYER_ID);
				if (item == null) {
					flag = true;
				} else {
					item.setVisible(aBool);
					if (!item.isCacheable())
						owner.canvas.getLayerManager().setLabel(MapPanel.SHAPE_LAYER_ID);
					else
						owner.canvas.getLayerManager().refresh();
					owner.canvas.repaint();
				}
			}
		}
		if (flag)
			SwingUtilities.invokeLater(owner.canvas::refreshMap);
	}

	@Override
	public void setLayerStyle(String style) {
		// A null style is ignored, and an unchanged one does not rebuild the palette.
		if (style != null && !style.equals(owner.layerStyle)) {
			owner.layerStyle = style;
			RasterLayer raster = (RasterLayer) owner.canvas.getLayerManager().findItem(MapPanel.RASTER_LAYER_ID);
			if (raster != null) {
				// The palette is built from the style name with "Linear" scaling. If the raster
				// layer is missing, only the stored style name changes.
				raster.setDisplayProperties(ColorPaletteBuilder.fromColorScale(style, "Linear"));
				owner.canvas.getLayerManager().setLabel(MapPanel.RASTER_LAYER_ID);
				owner.canvas.repaint();
			}
		}
	}

	@Override
	public void onLayerRefresh(boolean enabled) {
		// The flag is not read. A missing or hidden raster layer is not redrawn.
		RasterLayer raster = (RasterLayer) owner.canvas.getLayerManager().findItem(MapPanel.RASTER_LAYER_ID);
		if (raster != null && raster.isVisible()) {
			owner.canvas.getLayerManager().setLabel(MapPanel.RASTER_LAYER_ID);
			owner.canvas.repaint();
		}
	}

	@Override
	public void onLayerUpdate(boolean updated) {
		// Same behaviour as onLayerRefresh; the flag is not read.
		RasterLayer raster = (RasterLayer) owner.canvas.getLayerManager().findItem(MapPanel.RASTER_LAYER_ID);
		if (raster != null && raster.isVisible()) {
			owner.canvas.getLayerManager().setLabel(MapPanel.RASTER_LAYER_ID);
			owner.canvas.repaint();
		}
	}
}
