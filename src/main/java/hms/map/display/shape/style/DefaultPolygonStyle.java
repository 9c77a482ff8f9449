/*
 * Reuses the whole fallback line style, including its random border color, and only reports the
 * geometry as a polygon.
 */
package hms.map.display.shape.style;

import hms.map.feature.GeometryType;
import hms.map.feature.PolygonSpec;

import java.util.logging.Logger;

/**
 * Polygon style for an unknown attribute set
 * 
 */
public class DefaultPolygonStyle extends DefaultLineStyle implements PolygonSpec {

	private static Logger logger = Logger.getLogger(DefaultPolygonStyle.class.getName());

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.polygon;
	}

}
