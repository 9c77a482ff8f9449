/*
 * Outcomes a bracketed root search records about how it ended.
 */
package hms.model.basin;

// Numbered 0..4
enum RootStatus {
	/**
	 * The first three precede a thrown exception; NOT_CONVERGED still returns a result.
	 */
	AT_LOWER_LIMIT, AT_UPPER_LIMIT, NOT_BRACKETED, NOT_CONVERGED, CONVERGED;
}
