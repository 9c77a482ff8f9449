package hms.model.basin.sediment;

import hms.model.TimeStep;

/**
 * Splits bulk sediment loads into per-grade masses by the percentages of a gradation curve.
 */
public class GradeLoadDistributor
{
	/**
	 * Distribute sediment load to grade time series.
	 *
	 * @param loads      the sediment loading array.
	 * @param curve      the sediment grade distribution.
	 * @param gradeScale the grade scale.
	 * @param sediment   the series that receives the grade loads.
	 */
	public static void distributeLoads(final double[] loads, final GradationCurve curve, final GradeScale2 gradeScale, final DivertedSedimentSeries sediment)
	{
		final var segmentCount = loads.length;

		var deposits = new ValueArray(gradeScale);
		final var classCount = deposits.getClassCount();
		// With no classes or no named curve, the loads go through undivided.
		if (classCount == 0 || !curve.hasCurveName()) {
			sediment.setValues(loads);
			return;
		}

		final var masses = new double[classCount];
		// Fractions are percentages. Example: a load of 50 and a fraction of 20 give a mass of 10.
		final var grades = curve.getFractions();

		var timeStep = TimeStep.of(sediment.getStartTime(), sediment.getInterval());

		// -- Set distribution for first deposition point.
		for (var ix = 0; ix < classCount; ++ix) { masses[ix] = loads[0] * grades[ix] / 100.0; }
		deposits.setMasses(masses);
		// The first entry is added to what the series already holds, so loads must have at least
		// one entry once a curve applies.
		sediment.accumulate(timeStep, deposits);

		// -- Add in the remaining data.
		for (var ix = 1; ix < segmentCount; ++ix) {
			for (var jx = 0; jx < classCount; ++jx) { masses[jx] = loads[ix] * grades[jx] / 100.0; }
			deposits.setMasses(masses);
			// Later entries are assigned, replacing whatever the series held at that step.
			sediment.assign(timeStep, deposits);
			timeStep = timeStep.next();
		}
	}

	/**
	 * Distribute a sediment load to sediment grades.
	 *
	 * @param load       the sediment load
	 * @param curve      the sediment grade distribution.
	 * @param gradeScale the grade scale.
	 * @param values     the container for the grade loads.
	 */
	public static void distributeLoad(final double load, final GradationCurve curve, final GradeScale2 gradeScale, final ValueArray values)
	{
		// The count comes from the grade scale, so the curve must supply at least that many
		// fractions.
		final var classCount = gradeScale.getGrainCount();
		final var masses = new double[classCount];
		final var fractions = curve.getFractions();
		for (var ix = 0; ix < classCount; ++ix) { masses[ix] = load * fractions[ix] / 100.0; }
		values.setMasses(masses);
	}
}
