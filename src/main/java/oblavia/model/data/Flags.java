package oblavia.model.data;

/**
 * Message flags set by the routines; each array holds the flags of one message group.
 */
public class Flags {

	public boolean[] smallFlags = new boolean[20];
	public boolean[] mediumFlags = new boolean[40];
	public boolean[] largeFlags = new boolean[120];
	public boolean[] flags = new boolean[120];
}
