/*
 * Draws values from an indexed-value distribution by choosing a stored entry by index. The index
 * is kept per month and seed, so repeated requests reuse the same entry, and the chosen value is
 * clamped to the parameter's bounds.
 */
package hms.model.montecarlo;

import hms.model.data.Month;
import hms.model.data.distribution.IndexedValueDistributionData;
import hms.model.data.distribution.ProbabilityDistribution;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class SameIndexRandomGenerator extends RandomValueGenerator {
    private final Random random;
    /**
     * Maps month to seed to chosen index; entries are never removed, so an index lasts as long as
     * the generator.
     */
    private final Map<Month, Map<Integer, Integer>> indexCache;

    private final MonteCarloAnalysis run;
    private final MonteCarloParameter context;

    SameIndexRandomGenerator(final long seed, final MonteCarloAnalysis run, final MonteCarloParameter context) {
        this.random = new Random(seed);
        this.indexCache = new EnumMap<>(Month.class);
        this.run = run;
        this.context = context;
    }

    /**
     * The first request for a month and seed draws a uniform index in [0, upperBound), and later
     * requests return it. For example, if seed 5 in January first gets index 3, every later call
     * with seed 5 in January uses values[3].
     */
    private int nextIndex(final int seed, final Month month, final int upperBound) {
        return this.indexCache.computeIfAbsent(month, y -> new HashMap<>())
                .computeIfAbsent(seed, y -> this.random.nextInt(upperBound));
    }

    /**
     * The month is taken from the run's start time. The chosen string is parsed as a double and
     * clamped: with a minimum of 0 and a maximum of 10, an entry of "12" returns 10. Any other
     * distribution type throws IllegalArgumentException.
     */
    @Override
    public double sample(final int seed, final ProbabilityDistribution dist) {
        if (dist instanceof IndexedValueDistributionData) {
            final String[] values = ((IndexedValueDistributionData)dist).getValues();
            final int upperBound = values.length;
            final int samples = this.nextIndex(seed, Month.fromNumber(run.getStartTime().month()), upperBound);
            final double indexedParm = Double.parseDouble(values[samples]);
            final double lowerBound = context.getMinimumValue().getValue().value();
            final double upperDouble = context.getMaximumValue().getValue().value();
            if (indexedParm > upperDouble) {
                return upperDouble;
            }
            if (indexedParm < lowerBound) {
                return lowerBound;
            }
            return indexedParm;
        }
        throw new IllegalArgumentException("RandomSameIndexValueGenerator can only handle MCIndexedValueDistribution");
    }
}
