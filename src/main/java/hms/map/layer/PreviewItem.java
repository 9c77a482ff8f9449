package hms.map.layer;

import org.locationtech.jts.geom.Geometry;

/**
 * One geometry shown by a preview layer. Items order by their geometry, so the layer's set keeps
 * equal geometries once.
 */
class PreviewItem implements Comparable<PreviewItem> {
	final PreviewLayer layer;
	final Geometry geometry;

	PreviewItem(PreviewLayer layer, Geometry geometry) {
		this.layer = layer;
		this.geometry = geometry;
	}

	@Override
	public int compareTo(PreviewItem other) {
		return geometry.compareTo(other.geometry);
	}
}
