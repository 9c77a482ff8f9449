package hms.model.basin.sediment;

/**
 * DefaultGradeScale is an empty grade scale used when no
 * grading scale is selected.
 */
public class DefaultGradeScale extends GradeScale implements GradeScale2
{
	/**
	 * The grades of this scale; always empty.
	 */
	private final GrainSize[] grades;

	public DefaultGradeScale()
	{
		super();
		// getGrains returns an empty array rather than null, so callers need not check for null.
		grades = new GrainSize[0];
	}

	/**
	 * Returns the grading scale value for this grade scale.
	 * @return the grade scale type.
	 */
	@Override
	public GradeScaleType getGradingScale()
	{
		return GradeScaleType.NONE;
	}

	/**
	 * Returns the complete array of grain size elements in the
	 * grade scale.
	 *
	 * @return the grade scale grades.
	 */
	@Override
	public GrainSize[] getGrains()
	{
		return grades;
	}

	/**
	 * Returns the defined grain size for the specified grain index.
	 *
	 * @param ix the grain element index.
	 * @return the grain size for the specified index.
	 */
	@SuppressWarnings("SameReturnValue")
	@Override
	public GrainSize getGrain(@SuppressWarnings("unused") final int ix)
	{
		// Every index gives null, matching the count of zero.
		return null;
	}

	/**
	 * Returns the number of grain sizes defined in the scale.
	 *
	 * @return the grain count for the scale.
	 */
	@Override
	public int getGrainCount()
	{
		return 0;
	}
}
