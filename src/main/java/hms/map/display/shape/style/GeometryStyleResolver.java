/*
 * Picks one of three fallback styles by the JTS geometry kind and ignores the text argument. The
 * three style objects are created once per resolver and handed out shared, so every feature of one
 * kind gets the same instance and the same random colors.
 */
package hms.map.display.shape.style;

import hms.map.ogr.FeatureShape;
import hms.map.feature.DisplayRule;
import hms.map.feature.FeatureStyler;

import java.util.logging.Logger;

import org.locationtech.jts.geom.Lineal;
import org.locationtech.jts.geom.Polygonal;
import org.locationtech.jts.geom.Puntal;

/**
 * The simplest style resolver; ignoring the text argument, decide the
 * display rules based on the known shape type.
 * 
 */
public class GeometryStyleResolver implements FeatureStyler {

	private static Logger logger = Logger.getLogger(GeometryStyleResolver.class.getName());

	private final DefaultPointStyle pointStyle = new DefaultPointStyle();
	private final DefaultLineStyle lineStyle = new DefaultLineStyle();
	private final DefaultPolygonStyle polygonStyle = new DefaultPolygonStyle();

	@Override
	public DisplayRule resolveStyle(Object featureShape, String recordIndex) {

		// A FeatureShape is unwrapped to its geometry and resolved again, so the type checks below
		// see the geometry itself.
		if (featureShape instanceof FeatureShape) {
			return resolveStyle(((FeatureShape)featureShape).getGeometry(), recordIndex);
		}
		if (featureShape instanceof Lineal) {
			return lineStyle;
		} else if (featureShape instanceof Puntal) {
			return pointStyle;
		} else if (featureShape instanceof Polygonal) {
			return polygonStyle;
		} else {
			// Anything that is not lineal, puntal or polygonal ends here, such as a mixed geometry
			// collection or a null shape.
			throw new IllegalStateException("This shape type is not supported");
		}
	}

}
