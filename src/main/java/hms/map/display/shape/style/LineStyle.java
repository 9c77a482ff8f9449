/*
 * Styles line and area features from a glyph data record. Most values are read from the record on
 * each call, but the stroke is built once and cached. The border and fill colors switch to the
 * record's default color when the record asks for it, and fill opacity comes from the record's
 * alpha percentage.
 */
package hms.map.display.shape.style;

import hec.map.aishape.AiShapeGlyphDataRecord;
import hms.map.ogr.MapLayer;
import hms.map.feature.AreaStyle;
import hms.map.feature.GeometryType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.logging.Logger;

/**
 * Style for a linear feature
 * 
 */
public class LineStyle extends BaseShapeStyle implements AreaStyle {

	private static Logger logger = Logger.getLogger(LineStyle.class.getName());

	/**
	 * Built on the first getStroke call and never rebuilt, so later changes to the record's width
	 * or dash pattern are not seen.
	 */
	private Stroke cachedStroke = null;

	/**
	 * Package-private, so instances come from this package, such as the glyph style resolver.
	 */
	LineStyle(MapLayer layer, AiShapeGlyphDataRecord glyphData) {
		super(layer, glyphData);
	}

	@Override
	public boolean isBorderDisplayed() {
		return glyphRecord.isBorderDisplayed();
	}

	@Override
	public boolean isHatched() {
		return false;
	}

	public float[] getBorderLineStyle() {
		return glyphRecord.getBorderLineStyle();
	}

	@Override
	public int getBorderWidth() {
		return glyphRecord.getBorderWidth();
	}

	@Override
	public Color getBorderColor() {
		return glyphRecord.drawUsingDefaultColor() ? glyphRecord.getDefaultColor() : glyphRecord.getBorderLineColor();
	}

	@Override
	public Stroke getStroke() {
		if (cachedStroke == null) {
			// Cap and join are fixed here rather than read from the record; the miter limit of 10
			// has no effect with bevel joins, and a null dash array gives a solid line.
			cachedStroke = new BasicStroke(getBorderWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f,
					getBorderLineStyle(), 0.0f);
		}
		return cachedStroke;
	}

	@Override
	public boolean isShadowed() {
		return false;
	}

	@Override
	public Color getBorderLineColor() {
		return glyphRecord.getBorderLineColor();
	}

	@Override
	public Stroke getSecondaryStroke() {
		return null;
	}

	@Override
	public boolean isAreaDrawn() {
		return glyphRecord.getDrawAreas();
	}

	@Override
	public int getFillStyle() {
		return glyphRecord.getFillStyle();
	}

	@Override
	public Color getFillColor() {
		// The record's alpha is a percentage: 50 gives (int)(0.5 * 255) = 127, and 100 gives 255.
		int alpha = (int) ((glyphRecord.getAlpha() / 100.0) * 255);
		Color c = glyphRecord.drawUsingDefaultColor() ? glyphRecord.getDefaultColor() : glyphRecord.getFillColor();
		// At 255 the source color is returned as is, keeping its own alpha; any lower value
		// replaces its alpha.
		if (alpha < 255) {
			return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
		} else {
			return c;
		}
	}

	@Override
	public boolean isHighlighted() {
		return false;
	}

	@Override
	public boolean isBlinking() {
		return false;
	}

	@Override
	public int getSymbolIndex() {
		return glyphRecord.getSymbolIndex();
	}

	@Override
	public Color getPrimaryColor() {
		return glyphRecord.getDefaultColor();
	}

	@Override
	public Color getSecondaryColor() {
		return glyphRecord.getDefaultColor();
	}

	@Override
	public int getPointSize() {
		return glyphRecord.getPointSize();
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.line;
	}

}
