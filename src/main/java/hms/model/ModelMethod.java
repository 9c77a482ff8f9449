package hms.model;

/**
 * Interface for model method types.
 *
 */
public interface ModelMethod {

	/**
	 * @return The display name.
	 */
	String getDisplayName();
	
	/**
	 * What category is this method?
	 * 
	 * @return The category.
	 */
	MethodCategory getCategory();
	
	/**
	 * @return The internal name of the method.
	 */
	String toString();
}
