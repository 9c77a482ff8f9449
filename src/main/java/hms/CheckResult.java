package hms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * This class encapsulates the result of performing verifications on a component or object.
 * </p>
 */
public final class CheckResult {

	private final boolean valid;
	/**
	 * Insertion order is kept and duplicates are dropped, so merging two results that both report
	 * "x" yields one "x".
	 */
	private final Set<String> messages;

	/**
	 * Create an object to encapsulate the verification process for a component or object.
	 * 
	 * @param isValidated result of the verification process
	 * @param reports list of associated messages
	 */
	private CheckResult(boolean isValidated, List<String> reports) {
		messages = new LinkedHashSet<>();
		valid = isValidated;
		messages.addAll(reports);
	}
	
	/**
	 * 
	 * @param isValidated result of the verification process
	 * @param context for the result verification
	 * @return result of the verification process
	 */
	public static CheckResult of(boolean isValidated, String context) {
		// List.of rejects null, so a null context throws NullPointerException.
		return new CheckResult(isValidated, List.of(context));
	}

	/**
	 * 
	 * @param isValidated result of the verification process
	 * @param reports list of associated messages
	 * @return result of the verification process
	 */
	public static CheckResult of(boolean isValidated, List<String> reports) {
		return new CheckResult(isValidated, reports);
	}

	/**
	 * 
	 * @return result of the verification process
	 */
	public static CheckResult empty() {
		// Build a valid result with no messages
		return of(true, Collections.emptyList());
	}

	/**
	 * 
	 * @param results of the verification process
	 * @return result of the verification process
	 */
	public static CheckResult merge(CheckResult... results) {
		// Initialize valid and messages properties
		boolean valid = true;
		List<String> messages = new ArrayList<>();
		// Iterate through set of results
		for (CheckResult result : results) {
			// Valid only if every argument is valid; messages keep argument order. With no
			// arguments the result is valid and has no messages.
			messages.addAll(result.getMessages());
			if (!result.isValid()) {
				valid = false;
			}
		}
		// Return a unified set of results
		return of(valid, messages);
	}

	/**
	 * 
	 * @return indicator for successful verification process
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * 
	 * @return results of the verification process
	 */
	public List<String> getMessages() {
		// Returns an unmodifiable copy, so callers cannot change the stored messages.
		return List.copyOf(messages);
	}
}
