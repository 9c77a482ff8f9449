/*
 * Lists the ways missing data can be treated; each constant carries a display text that toString
 * returns and fromDescription matches.
 */
package hms.model.blend;

public enum MissingDataMethod {
	MISSING_TO_LAST_VALID("Set missing to last valid value"),
	MISSING_TO_ZERO("Set missing to zero"),
	NO_DISCHARGE("No discharge"),
	UNDEFINED("Undefined");

	private MissingDataMethod(String name){
		_name = name;
	}

	@Override
	public String toString() {
		return _name;	
	}
	
	/**
	 * Matching ignores case, and text that matches no constant, including null, yields UNDEFINED.
	 */
	public static MissingDataMethod fromDescription(String description) {
		MissingDataMethod[] ans = values();
		for (int i = 0; i < ans.length; i++) {
			if (ans[i]._name.equalsIgnoreCase(description)) return ans[i];
		}
		return UNDEFINED;
	}

	private String _name;
}
