/*
 * Stages under which optimization results are stored, each with a display label; fromLabel maps a
 * label back to its stage.
 */
package hms.model.optimization;

public enum OptimizationStage {

	INTERMEDIATE("Intermediate"),
	FINAL("Final"),
	
	/** returned for labels that match no other stage */
	UNKNOWN("Unknown")
	;
	
	private String _label;

	private OptimizationStage(final String label) {
		_label = label;
	}
	
	public String toString() {
		return _label;
	}
	
	/**
	 * Needs an exact, case-sensitive match on the label; null or any other text gives UNKNOWN.
	 */
	public static OptimizationStage fromLabel(final String label) {

		for (OptimizationStage mode : OptimizationStage.values()) {

			if (mode.toString().equals(label)) {
				return mode;
			}
		}

		return UNKNOWN;
	}

}
