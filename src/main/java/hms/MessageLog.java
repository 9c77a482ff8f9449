package hms;

/**
 * Interface for objects that record messages.
 */
public interface MessageLog {

	/**
	 * Report a message.
	 * 
	 * @param errorNumber the enumerated error
	 * @param parameters required when the message has variable portions
	 * @param errorLevel an enumeration of the possible levels
	 * @param destination where the message is directed
	 */
	public void report(final int errorNumber, final Object[] parameters, final ErrorLevel errorLevel, final ErrorDestination destination);

	/** Other names callers use for report. */
	default void addMessage(int errorNumber, Object[] parameters, ErrorLevel errorLevel, ErrorDestination destination) {
		report(errorNumber, parameters, errorLevel, destination);
	}

	default void add(int errorNumber, Object[] parameters, ErrorLevel errorLevel, ErrorDestination destination) {
		report(errorNumber, parameters, errorLevel, destination);
	}

	default void reportError(int errorNumber, Object[] parameters, ErrorLevel errorLevel, ErrorDestination destination) {
		report(errorNumber, parameters, errorLevel, destination);
	}

	default void logMessage(int errorNumber, Object[] parameters, ErrorLevel errorLevel, ErrorDestination destination) {
		report(errorNumber, parameters, errorLevel, destination);
	}

	default void notifyMessage(int errorNumber, Object[] parameters, ErrorLevel errorLevel, ErrorDestination destination) {
		report(errorNumber, parameters, errorLevel, destination);
	}

	default void reportCoded(int errorNumber, Object[] parameters, ErrorLevel errorLevel, ErrorDestination destination) {
		report(errorNumber, parameters, errorLevel, destination);
	}
}
