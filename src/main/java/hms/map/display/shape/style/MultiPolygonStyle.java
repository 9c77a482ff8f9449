/*
 * Inherits all polygon styling, including its border and fill color rules, reports the geometry as
 * a multipolygon and also implements MultiPolygonSpec.
 */
package hms.map.display.shape.style;

import hec.map.aishape.AiShapeGlyphDataRecord;
import hms.map.ogr.MapLayer;
import hms.map.feature.GeometryType;
import hms.map.feature.MultiPolygonSpec;

import java.util.logging.Logger;

/**
 * Style for a multipolygon feature
 * 
 */
public class MultiPolygonStyle extends PolygonStyle implements MultiPolygonSpec {

	private static Logger logger = Logger.getLogger(MultiPolygonStyle.class.getName());

	/**
	 * Constructor
	 */
	public MultiPolygonStyle(MapLayer layer, AiShapeGlyphDataRecord glyphRecord) {
		super(layer, glyphRecord);
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.multipolygon;
	}

}
