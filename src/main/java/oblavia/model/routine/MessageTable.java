/*
 * A shared static array of twenty messages, each starting as null.
 */
package oblavia.model.routine;

public class MessageTable {
	public static String[] messages = new String[20];
}
