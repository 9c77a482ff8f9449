package hms.geometry;

import hec.heclib.util.HecDouble;

/**
 * Holds the parameters of a single boundary record.
 */
public class BoundaryRecord {

	private String name;

	private HecDouble manningsN;

	/**
	 * The only field the no-argument constructor leaves unset, so it stays at zero.
	 */
	private short multipleFaceManningsN;

	private HecDouble cellVolumeTolerance;

	private HecDouble cellMinAreaFraction;

	private HecDouble faceProfileTolerance;

	private HecDouble faceAreaTolerance;

	private HecDouble faceConveyanceRatio;

	private HecDouble laminarDepth;

	private HecDouble spacingDx;

	private HecDouble spacingDy;

	private HecDouble shiftDx;

	private HecDouble shiftDy;
	
	private int cellCount;

	/**
	 * Every HecDouble field gets its own new instance, so two fresh records never share a value
	 * object.
	 */
	public BoundaryRecord() {
		setName("");
		setManningsN(new HecDouble());
		setCellVolumeTolerance(new HecDouble());
		setCellMinAreaFraction(new HecDouble());
		setFaceProfileTolerance(new HecDouble());
		setFaceAreaTolerance(new HecDouble());
		setFaceConveyanceRatio(new HecDouble());
		setLaminarDepth(new HecDouble());
		setSpacingDx(new HecDouble());
		setSpacingDy(new HecDouble());
		setShiftDx(new HecDouble());
		setShiftDy(new HecDouble());
		setCellCount(0);
	}

	/**
	 * Copy constructor. The HecDouble values are shared, not copied.
	 * 
	 * @param record
	 */
	public BoundaryRecord(BoundaryRecord record) {
		// The same fields are copied in the same order as they are declared, with kind copied here
		// as well.
		setName(record.getName());
		// Only references are copied, so changing a HecDouble through the copy also changes the
		// source record.
		setManningsN(record.getManningsN());
		setMultipleFaceManningsN(record.getMultipleFaceManningsN());
		setCellVolumeTolerance(record.getCellVolumeTolerance());
		setCellMinAreaFraction(record.getCellMinAreaFraction());
		setFaceProfileTolerance(record.getFaceProfileTolerance());
		setFaceAreaTolerance(record.getFaceAreaTolerance());
		setFaceConveyanceRatio(record.getFaceConveyanceRatio());
		setLaminarDepth(record.getLaminarDepth());
		setSpacingDx(record.getSpacingDx());
		setSpacingDy(record.getSpacingDy());
		setShiftDx(record.getShiftDx());
		setShiftDy(record.getShiftDy());
		setCellCount(record.getCellCount());
	}

	/**
	 * Getter for name.
	 */
	public String getName() { return this.name; }

	/**
	 * Getter for Manning's n.
	 */
	public HecDouble getManningsN() { return this.manningsN; }

	/**
	 * Getter for multiple face Manning's n flag.
	 */
	public short getMultipleFaceManningsN() { return this.multipleFaceManningsN; }

	/**
	 * Getter for cell volume tolerance.
	 */
	public HecDouble getCellVolumeTolerance() { return this.cellVolumeTolerance; }

	/**
	 * Getter for cell minimum area fraction.
	 */
	public HecDouble getCellMinAreaFraction() { return this.cellMinAreaFraction; }

	/**
	 * Getter for face profile tolerance.
	 */
	public HecDouble getFaceProfileTolerance() { return this.faceProfileTolerance; }

	/**
	 * Getter for face area tolerance.
	 */
	public HecDouble getFaceAreaTolerance() { return this.faceAreaTolerance; }

	/**
	 * Getter for face conveyance ratio.
	 */
	public HecDouble getFaceConveyanceRatio() { return this.faceConveyanceRatio; }

	/**
	 * Getter for laminar depth.
	 */
	public HecDouble getLaminarDepth() { return this.laminarDepth; }

	/**
	 * Getter for spacing dx.
	 */
	public HecDouble getSpacingDx() { return this.spacingDx; }

	/**
	 * Getter for spacing dy.
	 */
	public HecDouble getSpacingDy() { return this.spacingDy; }

	/**
	 * Getter for shift dx.
	 */
	public HecDouble getShiftDx() { return this.shiftDx; }

	/**
	 * Getter for shift dy.
	 */
	public HecDouble getShiftDy() { return this.shiftDy; }

	/**
	 * Getter for cell count.
	 */
	public int getCellCount() { return this.cellCount; }

	/**
	 * Setter for name.
	 */
	public void setName(String name) { this.name = name; }

	/**
	 * Setter for Manning's n.
	 */
	public void setManningsN(HecDouble manningsN) { this.manningsN = manningsN; }

	/**
	 * Setter for multiple face Manning's n flag.
	 */
	public void setMultipleFaceManningsN(short multipleFaceManningsN) { this.multipleFaceManningsN = multipleFaceManningsN; }

	/**
	 * Setter for cell volume tolerance.
	 */
	public void setCellVolumeTolerance(HecDouble cellVolumeTolerance) { this.cellVolumeTolerance = cellVolumeTolerance; }

	/**
	 * Setter for cell minimum area fraction.
	 */
	public void setCellMinAreaFraction(HecDouble cellMinAreaFraction) { this.cellMinAreaFraction = cellMinAreaFraction; }

	/**
	 * Setter for face profile tolerance.
	 */
	public void setFaceProfileTolerance(HecDouble faceProfileTolerance) { this.faceProfileTolerance = faceProfileTolerance; }

	/**
	 * Setter for face area tolerance.
	 */
	public void setFaceAreaTolerance(HecDouble faceAreaTolerance) { this.faceAreaTolerance = faceAreaTolerance; }

	/**
	 * Setter for face conveyance ratio.
	 */
	public void setFaceConveyanceRatio(HecDouble faceConveyanceRatio) { this.faceConveyanceRatio = faceConveyanceRatio; }

	/**
	 * Setter for laminar depth.
	 */
	public void setLaminarDepth(HecDouble laminarDepth) { this.laminarDepth = laminarDepth; }

	/**
	 * Setter for spacing dx.
	 */
	public void setSpacingDx(HecDouble spacingDx) { this.spacingDx = spacingDx; }

	/**
	 * Setter for spacing dy.
	 */
	public void setSpacingDy(HecDouble spacingDy) { this.spacingDy = spacingDy; }

	/**
	 * Setter for shift dx.
	 */
	public void setShiftDx(HecDouble shiftDx) { this.shiftDx = shiftDx; }

	/**
	 * Setter for shift dy.
	 */
	public void setShiftDy(HecDouble shiftDy) { this.shiftDy = shiftDy; }

	/**
	 * Setter for cell count.
	 */
	public void setCellCount(int cellCount) { this.cellCount = cellCount; }
}
