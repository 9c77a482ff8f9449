/*
 * Holds one depth's section values as HydraulicGeometry.computeHydraulics fills them; surface is
 * the depth capped at the rise.
 */
package oblavia.model.data;

/**
 * Hydraulic properties at one section of the barrel.
 */
public class HydraulicState {

	public double area;
	public double capacity;
	public double energyOffset;
	public double grade;
	public double head;
	/**
	 * Filled equal to velocityHead.
	 */
	public double headLoss;
	public double hydraulicRadius;
	public double manningN;
	public double stage;
	public double surface;
	public double topWidth;
	public double velocityHead;
	public double wettedPerimeter;
}
