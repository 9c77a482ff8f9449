/*
 * Builds one display style per layer from a glyph data record and then reuses it. The record comes
 * from the first of these that yields one: the layer's map identifier, a file at the path passed
 * as text, a ".gdr" file beside the ".shp" file, or a new empty record. The record is stored back
 * on the identifier, and the layer's geometry type for the shape picks the style class.
 */
package hms.map.display.shape.style;

import hec.map.aishape.AiShapeGlyphDataRecord;
import hms.map.ogr.MapLayer;
import hms.map.feature.DisplayRule;
import hms.map.feature.FeatureStyler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This resolves display styles exclusively from the feature glyphs (symbology)
 * from the associated file resources.
 * 
 */
public class GlyphStyleResolver implements FeatureStyler {

	private static Logger logger = Logger.getLogger(GlyphStyleResolver.class.getName());

	/**
	 * Stays null until a call succeeds; a failed or unmatched call leaves it null, so the next
	 * call tries again.
	 */
	DisplayRule resolvedStyle = null;
	MapLayer layer = null;

	/**
	 * Initializing constructor
	 */
	public GlyphStyleResolver(MapLayer layer) {
		this.layer = layer;
	}

	/**
	 * Resolve the style once and return the same style on later calls
	 */
	@Override
	public DisplayRule resolveStyle(Object featureShape, String claimedText) {
		// Only the first successful call looks at featureShape; later calls return the cached
		// style whatever shape is passed.
		if (resolvedStyle == null) {
			try {
				AiShapeGlyphDataRecord glyphDataRecord =
						(AiShapeGlyphDataRecord) layer.getShapeMap().getMapIdentifier().getGlyphDataRecord();
				if (glyphDataRecord == null) {
					glyphDataRecord = loadGlyphRecord(claimedText);
				}
				if (glyphDataRecord == null) {
					String shapeFileName = layer.getShapeMap().getMapIdentifier().getPath();
					if (shapeFileName.toLowerCase().endsWith(".shp")) {
						// Dropping the last three characters keeps the dot, so "rivers.shp"
						// becomes "rivers.gdr".
						glyphDataRecord = loadGlyphRecord(shapeFileName.substring(0, shapeFileName.length() - 3) + "gdr");
					}
				}
				if (glyphDataRecord == null) {
					glyphDataRecord = new AiShapeGlyphDataRecord();
				}
				// Block the necessity to retry this step...
				layer.getShapeMap().getMapIdentifier().setGlyphDataRecord(glyphDataRecord);
				switch (layer.getGeometryType(featureShape)) {
				case point:
					resolvedStyle = new PointStyle(layer, glyphDataRecord);
					break;
				case line:
					resolvedStyle = new LineStyle(layer, glyphDataRecord);
					break;
				case multiline:
					resolvedStyle = new MultiLineStyle(layer, glyphDataRecord);
					break;
				case polygon:
					resolvedStyle = new PolygonStyle(layer, glyphDataRecord);
					break;
				case multipolygon:
					resolvedStyle = new MultiPolygonStyle(layer, glyphDataRecord);
					break;
				// An unmatched type returns null, but the record is already stored on the
				// identifier, so a retry skips the file search.
				default:
					// Leave the resolved style null
					break;
				}
			} catch (Exception e) {
				// A failure is only logged; null is returned and the next call starts over.
				logger.log(Level.WARNING, e, e::getMessage);
			}
		}
		return resolvedStyle;
	}

	private AiShapeGlyphDataRecord loadGlyphRecord(String filePath) {
		AiShapeGlyphDataRecord glyphDataRecord = null;
		try {
			File glyphRecFile = new File(filePath);
			// A missing file yields null, so the caller moves on to the next source; a read or
			// parse failure is logged and also yields null, dropping the partly filled record.
			if (glyphRecFile.exists()) {
				try (BufferedReader glyphReader = new BufferedReader(new FileReader(glyphRecFile))) {
					glyphDataRecord = new AiShapeGlyphDataRecord();
					glyphDataRecord.deserialize(glyphReader);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, ex, ex::getMessage);
			glyphDataRecord = null;
		}
		return glyphDataRecord;
	}

}
