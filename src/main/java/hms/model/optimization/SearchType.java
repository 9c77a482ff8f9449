/*
 * Search methods an optimization can use, each with an internal name returned by toString, a
 * display-string key and an order index.
 */
package hms.model.optimization;

public enum SearchType {

	DIFFERENTIALEVOLUTION("Differential Evolution", "SearchType_DifferentialEvolution", 4),
	MARKOV("Markov Chain", "SearchType_MarkovChain", 3),
	SIMPLEX("Simplex", "SearchType_Simplex", 1),
	UNIVARIATE("Univariate", "SearchType_Univariate", 2),
	UNDEFINED("Undefined", "Undefined", -1);

	private String _internalName;
	private String _displayStringKey;
	private int _orderIndex;

	private SearchType(final String internalName, final String displayStringKey, final int orderIndex){
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
	}
	
	public String toString() {
		return _internalName;
	}
	
	/**
	 * Matches the internal name, ignoring case, and not the display key; null or unknown text
	 * gives UNDEFINED.
	 */
	public static SearchType fromInternalName(final String name) {

		for (SearchType type : values()) {
			if (type.toString().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return SearchType.UNDEFINED;
	}
	
}
