/*
 * Draws a sample by passing a Well19937c uniform value to the distribution's quantile, then adds
 * the distribution's shift when that shift is active.
 */
package hms.model.montecarlo;

import hms.ParameterValue;
import hms.model.data.distribution.ProbabilityDistribution;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

public class RandomValueGenerator {
    RandomGenerator generator = new Well19937c();

    public void setSeed(long value) {
        this.generator.setSeed(value);
    }

    /**
     * The seed argument is not read here. The undefined marker is returned as is, without the
     * shift added.
     */
    public double sample(int seed, ProbabilityDistribution d) {
        double val = d.quantile(generator.nextDouble());
        // -3.4028234663852886E38 marks an undefined sample
        if (val == -3.4028234663852886E38) {
           return val;
        }
        
        ParameterValue pv = d.getShift();
        if (pv.isActive()) {
            val += pv.getValue().value();
        }
        return val;
    }
}
