package hms.cache;

import hec.heclib.util.HecDouble;

import hms.model.optimization.ObjectiveType;
import hms.model.objective.ObjectiveStatistic;

import java.util.List;

import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * Represents an objective function and global properties for the optimizer.
 */
public class OptimizationRecord {

	/** The name of the objective function. */
	private String objectiveName = "";

	/** The goal type of the objective function.
	 * "Maximize" maximizes; any other value minimizes. */
	private String goalType = "";

	/** The internal name of the objective function's type. */
	private String objectiveTypeName = "";

	/** The name of the objective statistic of this function. */
	private String statisticName = "";

	/** The start time of the objective function's window, as text. */
	private String startTime = "";

	/** The end time of the objective function's window, as text. */
	private String endTime = "";

	/** The allowable error of the function. */
	private HecDouble tolerance = new HecDouble();

	/** The reference label of this function. */
	private String label = "";

	/** The lower allowable range of the function. */
	private String lowerLimit = "";

	/** The upper allowable range of the function. */
	private String upperLimit = "";

	/** The DSS file holding the evaluation record. */
	private String dssFileName = "";

	/** The number of iterations the optimizer will run to
	 *  determine the solution to the objective function. */
	private int iterations = 0;

	/** The maximum number of objective function evaluations. */
	private int maxEvaluations = 0;

	/** The population size of the fitting method. */
	private int populationSize = 0;

	/** A reference/starting parameter value for the optimizer. */
	private double initialValue;

	/** If enabled, the objective function is available to the optimizer.
	 */
	private boolean enabled = false;

	/** The points of the objective function. */
	private double[][] points = null;

	/** The sets of parameters and objective function values tested by the
	 * optimizer. */
	private List<PointValuePair> results = null;

	/**
	 * Returns if the Objective Function has been enabled.
	 * @return True if the Objective Function is enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Setters are package-private or protected, so only this package or subclasses can change a
	 * record.
	 */
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the tolerance.
	 * @return The tolerance to meet objective function goals
	 */
	public HecDouble getTolerance() {
		// Returns the held instance, so changes made by the caller alter this record.
		return tolerance;
	}

	/**
	 * Updates the held tolerance in place from text instead of replacing it. References handed out
	 * earlier therefore see the new value.
	 */
	protected void setTolerance(String tolerance) {
		this.tolerance.set(tolerance);
	}

	/**
	 * Returns the initial value for the objective function.
	 * @return The initial value of the objective function.
	 */
	public double getInitialValue() {
		return initialValue;
	}

	void setInitialValue(double value) {
		this.initialValue = value;
	}

	/**
	 * Returns the number of iterations used while optimizing.
	 * @return The maximum number of iterations used while optimizing.
	 */
	public int getIterations() {
		return iterations;
	}

	void setIterations(int value) {
		this.iterations = value;
	}

	/**
	 * Returns the maximum number of time the objective function can be evaluated
	 * while optimizing.
	 * @return The maximum number of evaluations used in optimzing.
	 */
	public int getMaxEvaluations() {
		return maxEvaluations;
	}

	void setMaxEvaluations(int value) {
		this.maxEvaluations = value;
	}

	/**
	 * Gets the size of the population in the fitting method.
	 * @return The size of the population.
	 */
	public int getPopulationSize() {
		return populationSize;
	}

	void setPopulationSize(int value) {
		this.populationSize = value;
	}

	/**
	 * Returns the lower limit for the objective function when optimizing.
	 * @return The lower limit used while optimizing.
	 */
	public String getLowerLimit() {
		return lowerLimit;
	}

	protected void setLowerLimit(String value) {
		this.lowerLimit = value;
	}

	/**
	 * Returns the upper limit for the objective function when optimizing.
	 * @return The upper limit used while optimizing.
	 */
	public String getUpperLimit() {
		return upperLimit;
	}

	protected void setUpperLimit(String value) {
		this.upperLimit = value;
	}

	/** The DSS pathname of the evaluation record, read into the upper limit. */
	public String getPathname() {
		return upperLimit;
	}

	public String getDssFileName() {
		return dssFileName;
	}

	protected void setDssFileName(String value) {
		this.dssFileName = value;
	}

	/**
	 * Returns the name of this object.
	 * @return The name of this objective function.
	 */
	public String getObjectiveName() {
		return objectiveName;
	}

	protected void setObjectiveName(String name) {
		this.objectiveName = name;
	}

	/**
	 * Returns the goal type for this object.
	 * @return The goal type. ie Maximum or Minimum
	 */
	public GoalType getGoalType() {
		// Matching is exact and case-sensitive. "Maximize" maximizes, while "maximize", "Maximum"
		// or the empty default all minimize.
		if (goalType.equals("Maximize")) {
			return GoalType.MAXIMIZE;
		}
		else {
			return GoalType.MINIMIZE;
		}
	}

	protected void setGoalType(String type) {
		this.goalType = type;
	}

	/**
	 * Returns the type of the objective function.
	 * @return the objective type.
	 */
	public ObjectiveType getObjectiveType() {
		// The stored name is resolved on every call. What an unrecognized name yields depends on
		// ObjectiveType.
		return ObjectiveType.fromInternalName(objectiveTypeName);
	}

	protected void setObjectiveType(String value) {
		this.objectiveTypeName = value;
	}


	/**
	 * Returns the objective statistic of this function.
	 * @return the objective statistic
	 */
	public ObjectiveStatistic getObjectiveStatistic() {
		// As with getObjectiveType, the statistic is looked up by its stored name on each call.
		return ObjectiveStatistic.fromName(statisticName);
	}

	protected void setObjectiveStatistic(String value) {
		this.statisticName = value;
	}

	/**
	 * Returns the start time of the objective function's window.
	 * @return the start time, as text
	 */
	public String getStartTime() {
		return startTime;
	}

	protected void setStartTime(String value) {
		this.startTime = value;
	}

	/**
	 * Returns the end time of the objective function's window.
	 * @return the end time, as text
	 */
	public String getEndTime() {
		return endTime;
	}

	protected void setEndTime(String value) {
		this.endTime = value;
	}

	/**
	 * Returns the label for this object.
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	protected void setLabel(String value) {
		this.label = value;
	}

	/**
	 * Returns the points the objective function.
	 * @return the points
	 */
	public double[][] getPoints() {
		// Null until setPoints is called. The array is returned as held, so edits to it change
		// this record.
		return this.points;
	}

	protected void setPoints(double[][] values) {
		this.points = values;
	}

	/**
	 * Returns the results of this functions last optimize run
	 * @return the results
	 */
	public List<PointValuePair> getResults() {
		// Null until setResults is called. The list is the one passed to setResults.
		return this.results;
	}

	protected void setResults(List<PointValuePair> value) {
		this.results = value;
	}

}
