package hms.model.optimization.sampling;

import hms.model.optimization.OptimizationVariable;

import java.util.List;

/**
 * Draws a set of points from the space of the optimization variables.
 */
public interface Sampler {
    SampleCollection sample(int count, List<OptimizationVariable> variables);
}
