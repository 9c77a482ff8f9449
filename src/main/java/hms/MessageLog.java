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
}
