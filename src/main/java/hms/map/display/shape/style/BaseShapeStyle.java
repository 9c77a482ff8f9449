package hms.map.display.shape.style;

import hec.map.aishape.AiShapeGlyphDataRecord;
import hms.map.ogr.MapLayer;
import hms.map.feature.DisplayRule;

import java.awt.Font;
import java.util.logging.Logger;

/**
 * Base class for styles that are backed by a shapefile glyph data record.
 * 
 */
public abstract class BaseShapeStyle implements DisplayRule {

	private static Logger logger = Logger.getLogger(BaseShapeStyle.class.getName());

	protected final MapLayer layer;
	protected final AiShapeGlyphDataRecord glyphRecord;

	/**
	 * Initializing constructor
	 */
	public BaseShapeStyle(MapLayer layer, AiShapeGlyphDataRecord glyphRecord) {
		this.layer = layer;
		this.glyphRecord = glyphRecord;
	}

	/**
	 * Get the associated index if a label is needed. A negative value means no label.
	 */
	@Override
	public int getLabelFieldIndex() {
		return glyphRecord.getLabelFieldIndex();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean hasLabel() {
		// Uses the same rule as the label index: zero and above means a label is wanted.
		return glyphRecord.getLabelFieldIndex() >= 0;
	}
	
	/**
	 * The label font (could be null)
	 */
	@Override
	public Font getLabelFont() {
		return glyphRecord.getLabelFont();
	}

}
