package hms.model.montecarlo;

import hms.model.project.Project2;

/**
 * A table is accessed by a randomly-generated independent index.
 * The table is defined in a pathname part and is accessed by an
 * ordinal index based on a random sampling of the table size.
 * <p>
 * Because a random number generator is used, there is no guarantee that
 * all values in a parameter table will be included in selected 'simulation'.
 */
public class RandomIndependentSampling extends TableSamplingMethod
{
	/**
	 * Create a new RandomIndependentSampling
	 */
	public RandomIndependentSampling(MonteCarloParameter owner)
	{
		super(owner);
	}

	@Override
	public SamplingMethodType getType()
	{
		return SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX;
	}

	/**
	 * Copy the contents of RandomIndependentSampling and the owner monteCarloParameter
	 *
	 * @param source
	 * 		Source of parameter table contents
	 * @param owner
	 * 		The owner of this object (parent of what holds this object)
	 */
	public RandomIndependentSampling(RandomIndependentSampling source, MonteCarloParameter owner)
	{
		super(source, owner);
	}

	/**
	 * Create a random index into the parameter table and get the new value.
	 *
	 * @param simulation
	 * 		The simulation number to sample for.
	 *
	 * @return The parameter value at the random simulation index.
	 */
	@Override
	public String getValue(int simulation, Project2 project)
	{
		// The uniform data set spans 0 to the table length, so flooring the draw gives a cell
		// index. For a table of 4 values, a draw of 2.7 selects cell 2. A draw equal to the upper
		// limit would be one past the end.
		final int index = (int) Math.floor(getTimeSettings().sample(simulation, getDataSet()));
		return String.valueOf(super.table[index]);
	}
}
