package hms.map;

import hms.map.tooltip.TooltipProvider;

import java.util.logging.Logger;

/**
 * Holds the map panel and the display flags that the map's basin listeners keep in step with the
 * basin.
 */
class MapController {
	static final Logger LOG = Logger.getLogger(MapController.class.getName());

	final MapPanel canvas;
	boolean layerActive;
	int level;
	boolean enabledFlag = true;
	boolean streamLayerActive;
	boolean reachLayerActive;
	String layerStyle;
	TooltipProvider labelLayer;

	MapController(MapPanel canvas) {
		this.canvas = canvas;
	}

	/**
	 * True while the map is enabled, so changes of the basin's layers redraw it.
	 */
	boolean isRefreshEnabled() {
		return enabledFlag;
	}
}
