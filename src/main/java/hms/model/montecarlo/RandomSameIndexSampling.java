package hms.model.montecarlo;

import hms.model.project.Project2;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A table is accessed by a randomly-generated same index.
 * <p>
 * The table is defined in a pathname part and is accessed by an
 * ordinal index based on a random sampling of the table size.
 * <p>
 * Because a random number generator is used, there is no guarantee that
 * all values in a parameter table will be included in selected 'simulation'.
 * <p>
 * The simulation MUST be fixed in a repeatable way, meaning that the results
 * MUST be replicable over multiple runs with identical inputs, so the
 * pseudo-random number generator MUST be initialized with the same seed before
 * the first random parameter value is requested.
 */
public class RandomSameIndexSampling extends TableSamplingMethod
{
	private final Map<Integer, Integer> indexCache;
	private Random random;

	/**
	 * Create a new RandomSameIndexSampling MethodTable
	 */
	public RandomSameIndexSampling(MonteCarloParameter owner)
	{
		super(owner);
		indexCache = new ConcurrentHashMap<>();
		random = new Random();
		// The generator starts from the configured seed, so the index sequence repeats from run to
		// run.
		resetRandom();
	}

	@Override
	public SamplingMethodType getType()
	{
		return SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX;
	}

	/**
	 * Copy the contents of a RandomSameIndexSampling object.
	 *
	 * @param source
	 * 		Source of parameter table contents
	 * @param owner
	 * 		The owner of this object (parent of what holds this object)
	 */
	public RandomSameIndexSampling(RandomSameIndexSampling source, MonteCarloParameter owner)
	{
		super(source, owner);
		indexCache = new ConcurrentHashMap<>();
		// A copy continues from a freshly seeded generator, not from the source's position, while
		// keeping the source's cached indices.
		random = new Random(source.getConfig().getSeed());
		indexCache.putAll(source.indexCache);
	}

	@Override
	boolean usesSameIndex()
	{
		return true;
	}

	@Override
	public String getValue(int index, Project2 project)
	{
		// An empty cache means a new sequence, so the generator is reseeded to repeat the same
		// indices.
		if (indexCache.isEmpty())
		{
			resetRandom();
		}
		// Each simulation number draws once; later calls with the same number reuse that cell,
		// which keeps the index the same across calls.
		final int cellIndex = indexCache.computeIfAbsent(index, s -> random.nextInt(super.table.length));

		final int endIndex = super.getConfig().getRealizations().intValue();
		String tableValue = String.valueOf(super.table[cellIndex]);
		// When every simulation has drawn, the cache is cleared so the next pass reseeds and draws
		// the same indices again.
		if (indexCache.size() == endIndex)
		{
			indexCache.clear();
		}
		return tableValue;
	}

	/**
	 * Reset the pseudo random number generator used to get the same index.
	 */
	private void resetRandom()
	{
		final long seed = getConfig().getSeed();
		random.setSeed(seed);
	}
}
