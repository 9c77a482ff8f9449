/*
 * Polygon style from a glyph data record that differs from LineStyle in its border color, which
 * always comes from the record's border line color, even when the record asks for the default
 * color. The fill color still follows that switch and the alpha percentage.
 */
package hms.map.display.shape.style;

import hec.map.aishape.AiShapeGlyphDataRecord;
import hms.map.ogr.MapLayer;
import hms.map.feature.GeometryType;
import hms.map.feature.PolygonSpec;

import java.awt.Color;
import java.util.logging.Logger;

/**
 * Style for a polygonal feature
 * 
 */
public class PolygonStyle extends LineStyle implements PolygonSpec  {

	private static Logger logger = Logger.getLogger(PolygonStyle.class.getName());

	/**
	 * Constructor
	 */
	public PolygonStyle(MapLayer layer, AiShapeGlyphDataRecord glyphRecord) {
		super(layer, glyphRecord);
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.polygon;
	}

	@Override
	public Color getBorderColor() {
		return glyphRecord.getBorderLineColor();
	}

	@Override
	public Color getFillColor() {
		int alpha = (int) ((glyphRecord.getAlpha() / 100.0) * 255);
		Color c = glyphRecord.drawUsingDefaultColor() ? glyphRecord.getDefaultColor() : glyphRecord.getFillColor();
		// Same conversion as for lines: alpha 100 keeps the color unchanged, while 40 gives
		// (int)(0.4 * 255) = 102.
		if (alpha < 255) {
			return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
		} else {
			return c;
		}
	}

}
