/*
 * Point style read from a glyph data record: symbol index, size, label font and default color,
 * with both the primary and the secondary color set to that default color. The label shows only
 * when the record's label field index is zero or more, and points are always visible and
 * selectable.
 */
package hms.map.display.shape.style;

import hec.map.aishape.AiShapeGlyphDataRecord;
import hms.map.ogr.MapLayer;
import hms.map.feature.GeometryType;
import hms.map.feature.PointSpec;

import java.awt.Color;
import java.awt.Font;
import java.util.logging.Logger;

/**
 * A point spec driven by a shapefile glyph data record
 * 
 */
public class PointStyle extends BaseShapeStyle implements PointSpec {

	private static Logger logger = Logger.getLogger(PointStyle.class.getName());

	/**
	 * Constructor
	 */
	PointStyle(MapLayer layer, AiShapeGlyphDataRecord glyphRecord) {
		super(layer, glyphRecord);
	}

	@Override
	public Font getLabelFont() {
		return glyphRecord.getLabelFont();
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
	public boolean isLabelVisible() {
		return glyphRecord.getLabelFieldIndex() >= 0;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.point;
	}

}
