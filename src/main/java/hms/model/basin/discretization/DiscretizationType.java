package hms.model.basin.discretization;

import hms.Strings;
import hms.model.ModelMethod;
import hms.model.MethodCategory;

/**
 * Enumerated methods for computing subbasin discretization.
 */
public enum DiscretizationType implements ModelMethod {

	NONE("None", "discretization_none_name"),
	STRUCTURED("Structured", "discretization_structured_name"),
	UNSTRUCTURED("Unstructured", "discretization_unstructured_name"),
	FILE_SPECIFIED("File-Specified", "discretization_from_file_name"),
	;

	private final String internalName;
	private final String displayStringKey;

	/**
	 * Default constructor.
	 *
	 * @param name the canonical name for this type
	 * @param unit the display string key for UI localization of the name
	 */
	DiscretizationType(String name, String unit) {
		internalName = name;
		displayStringKey = unit;
	}

	@Override
	public String toString() {
		return internalName;
	}

	/**
	 * Get the enumerated type from an input name string.
	 *
	 * @param name the name string
	 * @return the matching enumerated type; NONE is returned if there is no match
	 */
	public static DiscretizationType fromName(String name) {
		for (DiscretizationType type : DiscretizationType.values()) {
			// Matching uses the localized display name, not internalName, so input files written
			// with toString() names depend on the strings table.
			if (type.getDisplayName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return NONE;
	}

	/**
	 * @return The method's display name
	 */
	@Override
	public String getDisplayName() {
		return Strings.get(displayStringKey);
	}

	/**
	 * @return this type's parameter's category - discretization
	 */
	@Override
	public MethodCategory getCategory() {
		return MethodCategory.DISCRETIZATION;
	}
}
