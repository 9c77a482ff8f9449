package hms.model.montecarlo;

import hms.model.project.Project2;

/**
 * A parameter table is accessed sequentially until the end of the table is
 * reached, then the sequence starts over.  The table is defined in a pathname
 * part and is accessed by the current simulation number.
 * <p>
 * The simulation does not use a random number generator.
 * <p>
 * The simulation MAY be called at any time, because its response for
 * a given simulation is always the same.
 * <p>
 * If a table has fewer values than were selected for the simulation plan,
 * the table will be repeated.
 */
public class SpecifiedSequenceSampling extends TableSamplingMethod
{
    /**
     * Create a new SpecifiedSequenceSampling MethodTable
     */
    public SpecifiedSequenceSampling(MonteCarloParameter owner)
    {
        super(owner);
    }

    /**
     * The SpecifiedSequenceSampling name (aka Specified or Specified Sequence) is
     * used for the table sequence method.
     */
    @Override
    public SamplingMethodType getType()
    {
        return SamplingMethodType.SPECIFIED_SEQUENCE;
    }

    /**
     * Copy the contents of SpecifiedSequenceSampling.
     *
     * @param source Source of parameter table contents
     * @param owner  The owner of this object
     */
    public SpecifiedSequenceSampling(SpecifiedSequenceSampling source, MonteCarloParameter owner)
    {
        super(source, owner);
    }

    /**
     * Get the value from the parameter table using the 1-based simulation number.
     *
     * @return The value to use for this simulation.
     */
    @Override
    public String getValue(int index, Project2 project)
    {
        // The index wraps around the table. With 3 rows, simulation 7 becomes 4 and then 1, which
        // reads cell 0. An index of 0 or below reads out of range.
        while (index > table.length)
        {
            index -= table.length;
        }
        return String.valueOf(super.table[index - 1]);
    }
}
