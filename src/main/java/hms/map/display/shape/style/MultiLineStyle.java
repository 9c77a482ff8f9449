/*
 * Same glyph-driven styling as LineStyle in every respect; only the reported geometry type
 * changes, to multiline.
 */
package hms.map.display.shape.style;

import hec.map.aishape.AiShapeGlyphDataRecord;
import hms.map.ogr.MapLayer;
import hms.map.feature.GeometryType;

import java.util.logging.Logger;

/**
 * Style for a multilinear feature
 * 
 */
public class MultiLineStyle extends LineStyle  {

	private static Logger logger = Logger.getLogger(MultiLineStyle.class.getName());

	/**
	 * Constructor
	 */
	public MultiLineStyle(MapLayer layer, AiShapeGlyphDataRecord glyphRecord) {
		super(layer, glyphRecord);
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.multiline;
	}

}
