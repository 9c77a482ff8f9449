package oblavia.model.data;

/**
 * Solver status shared by the routines of one culvert compute.
 */
public class Status {

	public Counts counters = new Counts();
	public boolean computeSlope;
	public boolean fullFlow;
	public boolean submerged;
}
