package oblavia.model.data;

/**
 * Water surface profile values of one compute step.
 */
public class Profile {

	public OblaviaState state;
	public double depthRatio;
	public double discharge;
	public double elevation;
	public double energy;
	public double headLoss;
	public double velocity;
	public boolean hasOutlet;
}
