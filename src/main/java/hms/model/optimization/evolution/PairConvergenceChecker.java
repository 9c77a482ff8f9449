/*
 * Hands both tolerances to the parent class and answers every converged call through isConverged,
 * which returns false for any iteration and any pair of points.
 */
package hms.model.optimization.evolution;

import org.apache.commons.math3.optim.AbstractConvergenceChecker;
import org.apache.commons.math3.optim.PointValuePair;

/**
 * A convergence checker that never reports convergence, leaving termination to the optimizer's own test.
 */
public class PairConvergenceChecker extends AbstractConvergenceChecker<PointValuePair> {

    public PairConvergenceChecker(double relativeTolerance, double absoluteTolerance) {
        super(relativeTolerance, absoluteTolerance);
    }

    public boolean isConverged(int iteration, PointValuePair previous, PointValuePair current) {
        return false;
    }

    @Override
    public boolean converged(int iteration, PointValuePair previous, PointValuePair current) {
        return isConverged(iteration, previous, current);
    }
}
