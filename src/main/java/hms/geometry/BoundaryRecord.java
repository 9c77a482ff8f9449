package hms.geometry;

import hec.heclib.util.HecDouble;

/**
 * Holds the parameters of a single boundary record.
 */
public class BoundaryRecord {

	private String label;

	private HecDouble lowerBound;

	/**
	 * The only field the no-argument constructor leaves unset, so it stays at zero.
	 */
	private short kind;

	private HecDouble upperBound;

	private HecDouble slope;

	private HecDouble intercept;

	private HecDouble minStage;

	private HecDouble maxStage;

	private HecDouble minFlow;

	private HecDouble maxFlow;

	private HecDouble area;

	private HecDouble volume;

	private HecDouble elevation;
	
	private int index;

	/**
	 * Every HecDouble field gets its own new instance, so two fresh records never share a value
	 * object.
	 */
	public BoundaryRecord() {
		setLabel("");
		setLowerBound(new HecDouble());
		setUpperBound(new HecDouble());
		setSlope(new HecDouble());
		setIntercept(new HecDouble());
		setMinStage(new HecDouble());
		setMaxStage(new HecDouble());
		setMinFlow(new HecDouble());
		setMaxFlow(new HecDouble());
		setArea(new HecDouble());
		setVolume(new HecDouble());
		setElevation(new HecDouble());
		setIndex(0);
	}

	/**
	 * Copy constructor. The HecDouble values are shared, not copied.
	 * 
	 * @param record
	 */
	public BoundaryRecord(BoundaryRecord record) {
		// The same fields are copied in the same order as they are declared, with kind copied here
		// as well.
		setLabel(record.getLabel());
		// Only references are copied, so changing a HecDouble through the copy also changes the
		// source record.
		setLowerBound(record.getLowerBound());
		setKind(record.getKind());
		setUpperBound(record.getUpperBound());
		setSlope(record.getSlope());
		setIntercept(record.getIntercept());
		setMinStage(record.getMinStage());
		setMaxStage(record.getMaxStage());
		setMinFlow(record.getMinFlow());
		setMaxFlow(record.getMaxFlow());
		setArea(record.getArea());
		setVolume(record.getVolume());
		setElevation(record.getElevation());
		setIndex(record.getIndex());
	}

	/**
	 * Getter for label.
	 */
	public String getLabel() { return this.label; }

	/**
	 * Getter for lower bound.
	 */
	public HecDouble getLowerBound() { return this.lowerBound; }

	/**
	 * Getter for kind.
	 */
	public short getKind() { return this.kind; }

	/**
	 * Getter for upper bound.
	 */
	public HecDouble getUpperBound() { return this.upperBound; }

	/**
	 * Getter for slope.
	 */
	public HecDouble getSlope() { return this.slope; }

	/**
	 * Getter for intercept.
	 */
	public HecDouble getIntercept() { return this.intercept; }

	/**
	 * Getter for min stage.
	 */
	public HecDouble getMinStage() { return this.minStage; }

	/**
	 * Getter for max stage.
	 */
	public HecDouble getMaxStage() { return this.maxStage; }

	/**
	 * Getter for min flow.
	 */
	public HecDouble getMinFlow() { return this.minFlow; }

	/**
	 * Getter for max flow.
	 */
	public HecDouble getMaxFlow() { return this.maxFlow; }

	/**
	 * Getter for area.
	 */
	public HecDouble getArea() { return this.area; }

	/**
	 * Getter for volume.
	 */
	public HecDouble getVolume() { return this.volume; }

	/**
	 * Getter for elevation.
	 */
	public HecDouble getElevation() { return this.elevation; }

	/**
	 * Getter for index.
	 */
	public int getIndex() { return this.index; }

	/**
	 * Setter for label.
	 */
	public void setLabel(String label) { this.label = label; }

	/**
	 * Setter for lower bound.
	 */
	public void setLowerBound(HecDouble bound) { this.lowerBound = bound; }

	/**
	 * Setter for kind.
	 */
	public void setKind(short kind) { this.kind = kind; }

	/**
	 * Setter for upper bound.
	 */
	public void setUpperBound(HecDouble bound) { this.upperBound = bound; }

	/**
	 * Setter for slope.
	 */
	public void setSlope(HecDouble slope) { this.slope = slope; }

	/**
	 * Setter for intercept.
	 */
	public void setIntercept(HecDouble intercept) { this.intercept = intercept; }

	/**
	 * Setter for min stage.
	 */
	public void setMinStage(HecDouble minStage) { this.minStage = minStage; }

	/**
	 * Setter for max stage.
	 */
	public void setMaxStage(HecDouble maxStage) { this.maxStage = maxStage; }

	/**
	 * Setter for min flow.
	 */
	public void setMinFlow(HecDouble minFlow) { this.minFlow = minFlow; }

	/**
	 * Setter for max flow.
	 */
	public void setMaxFlow(HecDouble maxFlow) { this.maxFlow = maxFlow; }

	/**
	 * Setter for area.
	 */
	public void setArea(HecDouble area) { this.area = area; }

	/**
	 * Setter for volume.
	 */
	public void setVolume(HecDouble volume) { this.volume = volume; }

	/**
	 * Setter for elevation.
	 */
	public void setElevation(HecDouble elevation) { this.elevation = elevation; }

	/**
	 * Setter for index.
	 */
	public void setIndex(int index) { this.index = index; }
}
