package oblavia.model.data;

/**
 * Input of one culvert: barrel shape and size, inverts, roughness, loss coefficients, inlet type
 * and the solver settings.
 */
public class OblaviaInput {
	/**
	 * Inlet control coefficients of the culvert's inlet type (form 1 and form 2 equations).
	 */
	public static class Coefficients {
		public double coefficientK;
		public double exponentM;
		public double coefficientC;
		public double coefficientY;
		public double slopeCorrection;
	}

	public Coefficients coefficients = new Coefficients();
	public Geometry2 geometry = new Geometry2();

	public int oblaviaType;
	/** Inlet code and group of the inlet control coefficient table; code 1, group 1 unless set. */
	public int oblaviaCode = 1;
	public int shapeType;
	public int group = 1;
	public int inletType;
	public int outletType;
	public int controlMode;
	public int barrels;
	public int activeBarrels;
	public int barrelCount;
	public int gateCount;
	public int wingCount;
	public int laneCount;
	public int iterationCap;
	public int maxIterations;
	public int solveState;
	public int prevState;

	public double rise;
	public double span;
	public double effectiveRise;
	public double radius;
	public double diameter;
	public double length;
	public double slope;
	public double manning;
	public double roughness;
	public double entranceCoef;
	public double exitCoef;
	public double lossCoefficient;
	public double headLossCoef;
	public double tolerance;
	public double stageTolerance;
	public double upInput;
	public double dnInput;
	public double upBuried;
	public double dnBuried;
	public double upElevation;
	public double dnElevation;
	public double maxElevation;
	public double inletInvert;
	public double outletInvert;
	public double invert;
	public double datum;
	public double burial;
	public double cover;
	public double thickness;
	public double area;
	public double perimeter;
	public double flow;
	public double velocity;
	public double velocityHead;
	public double tailDepth;
	public double tailwaterRatio;

	public boolean buried;
	public boolean fixedSlope;
	public boolean useTailwater;
	public boolean checkCritical;
	public boolean checkOutlet;
	public boolean useFormOne;
	public boolean useVelocityHead;
}
