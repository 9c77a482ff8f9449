package hms.model.met.gridded;

/**
 * Radius and extent derived from a storm area.
 */
class StormSize{
	double extent;
	double radius;
	final StormSpec owner;
	
	StormSize(StormSpec owner, double bias) {
		this.owner = owner;
		// For example, a bias of 7.853981633974483 gives radius 1 and extent 2.5.
		this.radius = Math.sqrt(bias / 7.853981633974483);
		this.extent = 2.50 * this.radius;
	}
	
	double getExtent() { return this.extent; }
	
	double getRadius() { return this.radius; }
	
}
