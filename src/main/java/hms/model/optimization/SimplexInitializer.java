/*
 * Builds the starting simplex for the unlocked variables, working in unscaled units, from their
 * constraints and initial values. The constructor relies on each unlocked variable already holding
 * an index from 0 to dimension-1, and it gathers lower bounds, upper bounds and initial values at
 * those positions. buildSimplex then combines them into dimension+1 points.
 */
package hms.model.optimization;

import java.util.Iterator;
import java.util.List;

public class SimplexInitializer {

    private final double[] lowerBounds;
    private final double[] upperBounds;
    private final double[] initialValues;
    private final int dimension;

    SimplexInitializer(List<OptimizationVariable> parameters) {

        dimension = countActive(parameters);
        double[] lowerTemp = new double[dimension];
        double[] upperTemp = new double[dimension];
        double[] initialTemp = new double[dimension];

        Iterator iterator = parameters.iterator();
        while (iterator.hasNext()) {
            OptimizationVariable place = (OptimizationVariable)iterator.next();
            if (!place.isLocked()) {
                int index = place.getIndex();
                // A missing or out-of-range index on an unlocked variable throws
                // ArrayIndexOutOfBoundsException here.
                lowerTemp[index] = place.unscale(place.getMinConstraint().doubleValue());
                upperTemp[index] = place.unscale(place.getMaxConstraint().doubleValue());
                initialTemp[index] = place.unscale(place.getInitialValue().doubleValue());
            }
        }

        this.lowerBounds = lowerTemp;
        this.upperBounds = upperTemp;
        this.initialValues = initialTemp;
    }

    double[][] buildSimplex() {

        // Point 0 holds the initial values, point 1 the lower bounds, and each middle point raises
        // one more leading coordinate to its upper bound; the last point is all upper bounds. With
        // dimension 3 this gives initial, (L0,L1,L2), (U0,L1,L2) and (U0,U1,U2). With dimension 1
        // the upper bounds overwrite point 1.
        double[][] points = new double[dimension + 1][dimension];
        points[0] = initialValues;
        points[1] = lowerBounds.clone();

        double[] column = lowerBounds.clone();
        for (int index = 1; index < dimension - 1; index++) {
            column[index - 1] = upperBounds[index - 1];
            points[index + 1] = column.clone();
        }
        points[dimension] = upperBounds.clone();

        return points;
    }

    /**
     * Internal method to count the parameters that are not locked.
     * 
     * @param parameters
     * @return the number of parameters that are not locked
     */
    private static int countActive(List<OptimizationVariable> parameters) {
        int activeCount = 0;
        Iterator iterator = parameters.iterator();
        while (iterator.hasNext()) {
            OptimizationVariable place = (OptimizationVariable)iterator.next();
            if (!place.isLocked()) {
                activeCount++;
            }
        }
        return activeCount;
    }

}
