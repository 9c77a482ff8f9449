/*
 * Shared by the routines of one compute: SectionSetup derives threshold and ceiling, and
 * ProfileWriter adds full-flow friction to the loss totals.
 */
package oblavia.model.data;

/**
 * Stages, energies and control of the reach through the culvert for one compute.
 */
public class ReachProfile {

	/**
	 * The larger of startEnergy and threshold.
	 */
	public double ceiling;
	public double downstreamElevation;
	public double upstreamElevation;
	public double tailwaterElevation;
	/**
	 * Inlet invert plus rise; for example, 100.0 + 4.0 gives 104.0.
	 */
	public double threshold;
	public double startStage;
	public double endStage;
	public double startEnergy;
	public double endEnergy;
	public double energy;
	public double minEnergy;
	public double lossFull;
	public double lossLimit;
	public double lossPart;
	public double lossTotal;
	public boolean[] stepFlags = new boolean[16];
	public boolean bounded;
	public boolean converged;
	public boolean hasHeadwater;
	public boolean hasJump;
	/**
	 * Reflects only the latest added loss, not the totals.
	 */
	public boolean hasLoss;
	public boolean inletControl;
	public boolean outletControl;
	public boolean isCritical;
	public boolean isFinal;
	public boolean isFullFlow;
	public boolean isReversed;
	public boolean isSubmerged;
	public boolean isSupercritical;
	public boolean isValid;
	public boolean passedTest;
	public boolean stalled;
	public boolean usesTailwater;
}
