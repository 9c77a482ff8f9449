package hms.map.feature;

/**
 * Interface for creating style rules
 */

public interface FeatureStyler {
	/**
	 * Gets the style to be used for the specified feature and geometry type
	 * @param feature
	 * 		the feature to style
	 * @param geometryType
	 * 		the geometry type of the feature
	 * @return A DisplayRule instance for the feature or geometry type
	 */
	DisplayRule resolveStyle(Object feature, String geometryType);
}
