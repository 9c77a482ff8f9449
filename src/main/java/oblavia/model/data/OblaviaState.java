/*
 * Carries one culvert's trial-flow results between the routines: SectionSetup clears its flags and
 * sets flow, slope and the critical and normal depths, then the inlet and outlet control routines
 * fill in their headwater elevations.
 */
package oblavia.model.data;

/**
 * Computed state of one culvert: depths, flow, losses and the control that governs it.
 */
public class OblaviaState {

	public double[] depthProfile = new double[16];
	public int controlType;
	public double alternateDepth;
	public double alternateLength;
	public double baseElevation;
	public double criticalDepth;
	public double depth;
	public double discharge;
	public double endDepth;
	public double energyLoss;
	public double flow;
	public double headLoss;
	public double headOffset;
	/**
	 * An elevation: the inlet invert plus the inlet-control headwater.
	 */
	public double inletDepth;
	public double normalDepth;
	/**
	 * An elevation: the outlet energy plus the head loss under outlet control.
	 */
	public double outletDepth;
	public double remainingLength;
	public double slope;
	public double slopeRatio;
	public double specificEnergy;
	public double startDepth;
	public double velocity;
	public boolean fullFlow;
	public boolean inletControl;
	public boolean inletOverflow;
	public boolean isSubcritical;
	public boolean isSubmerged;
	public boolean needsRecalc;
	public boolean outletOnly;
	public boolean overtopped;
	public boolean profileComplete;
	public boolean reverseFlow;
	public boolean submerged;
	public boolean useAlternate;
}
