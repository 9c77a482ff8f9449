package oblavia.model.data;

/**
 * Message flags of the inlet (workB), outlet (workC) and profile (workD) routines.
 */
public class Workspace2 {

	public Flags workB = new Flags();
	public Flags workC = new Flags();
	public Flags workD = new Flags();
}
