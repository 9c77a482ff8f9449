package hms.model.basin.sediment;

import hms.ParameterValue;

/**
 * Provides a registration for listening to changes of a sediment grain size.
 */
@SuppressWarnings("ClassHasNoToStringMethod")
public class SedimentGradeListener
{
	/**
	 * The grade this listener is registered with; it becomes null once detached.
	 */
	protected GrainSize grade;

	/**
	 * A second call does nothing. Every callback below is a no-op until overridden.
	 */
	public void detach()
	{
		if (grade != null) {
			grade.removeListener(this);
			grade = null;
		}
	}

	/**
	 * Responds to a change in the mean grain size.
	 *
	 * @param value   new mean value.
	 */
	public void onMeanGrainSizeChanged(final ParameterValue value) {}

	/**
	 * Responds to a change in the maximum particle size.
	 *
	 * @param value   the new maximum particle size value.
	 */
	public void onMaximumSizeChanged(final ParameterValue value) {}

	/**
	 * Responds to a change in the minimum particle size.
	 *
	 * @param value   the new minimum particle size value.
	 */
	public void onMinimumSizeChanged(final ParameterValue value) {}

	/**
	 * Responds to a change in the grade name.
	 *
	 * @param name	the new name.
	 */
	public void onNameChanged(final String name) {}

	/**
	 * Responds to a change in the grain type.
	 *
	 * @param type the new grain type.
	 */
	public void onGrainTypeChanged(final GrainType type) {}
}
