/*
 * Draws S points for the given variables. optimizeLatinHypercube places an integer level grid, and
 * each level is mapped to the centre of its slice of the variable's range; locked variables keep
 * their initial value in every point. The generator is created once per sampler and is not seeded
 * here, so the draws continue across calls.
 */
package hms.model.optimization.sampling;

import hms.model.optimization.OptimizationVariable;

import java.util.List;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

/**
 * Creates a space filling Latin Hypercube sample set. The sample size equals the number of levels for
 * each dimension. Each dimension must have the same number of levels.
 */
public class MaximinLhsSampler implements Sampler {

    RandomGenerator random;

    MaximinLhsSampler() {
        random = new Well19937c();
    }

    @Override
    public SampleCollection sample(int S, List<OptimizationVariable> variableList) {
        // n counts every variable, locked ones included, so each keeps its own column in the grid.
        int n = variableList.size();
        SampleCollection samples = new SampleCollection();
        // Five teams give 5 * j candidate rows when row j - 1 is chosen.
        int[] pick = optimizeLatinHypercube(n, S, 5);
        double[] interval = new double[n];
        // Each range is cut into S equal slices; with min 0, max 10 and S of 4, each slice is 2.5
        // wide.
        double q = 1.0 / S;
        for (int j = 0; j < n; ++j) {
            OptimizationVariable variable = variableList.get(j);
            double min = variable.getMinConstraint().getValue().value();
            double max = variable.getMaxConstraint().getValue().value();
            interval[j] = q * (max - min);
        }
        for (int i = 0; i < S; ++i) {
            double[] row = new double[n];
            for (int j = 0; j < n; ++j) {
                OptimizationVariable variable = variableList.get(j);
                if (variable.isLocked())
                    row[j] = variable.getInitialValue().getValue().value();
                else {
                    double min = variable.getMinConstraint().getValue().value();
                    double max = variable.getMaxConstraint().getValue().value();
                    // Level k maps to the middle of slice k, min + (k - 0.5) * interval; with the
                    // numbers above, level 1 gives 1.25 and level 4 gives 8.75.
                    row[j] = min + (pick[j + i * n] - 0.5) * interval[j];
                }
            }
            samples.addSample(row);
        }
        return samples;
    }

    private int randomInt(int min, int max) {
        // This returns a whole number from min to max, each equally likely.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Returns the level of each parameter for each sample, stored as x[parameter + sample * NumberOfParameters].
     * Levels are placed from the top down; for each one, shuffled candidates from the remaining levels are
     * compared and the one whose distance to the rows already placed is nearest the target is kept.
     */
    private int[] optimizeLatinHypercube(int NumberOfParameters, int NumberOfLevels, int NumberOfTeams) {
        final double LargeNumber = 1e30;
        int[] xbest = new int[NumberOfParameters * NumberOfLevels];
        int[] xName = new int[NumberOfTeams * NumberOfLevels];
        int[] xBuf = new int[NumberOfParameters * NumberOfTeams * NumberOfLevels];
        int[] x = new int[NumberOfParameters * NumberOfLevels];
        double currentMinDistance;
        double myMinDistance;
        int teamBest;
        double distance;
        double distFromLHS;
        // Target distance between rows, S / S^(1/n); with 16 levels and 2 parameters it is 16 / 4
        // = 4.
        double distlim = NumberOfLevels / Math.pow(NumberOfLevels, 1.0/(double)NumberOfParameters);
        // The last row, sample S - 1, gets a random level for each parameter.
        for (int i = 0; i < NumberOfParameters; i++) {
            int ii = randomInt(1, NumberOfLevels);
            x[i + (NumberOfLevels - 1) * NumberOfParameters] = ii;
        }
        // xbest starts as each parameter's pool of levels 1 to S, with level k + 1 in slot k.
        for (int j = 0; j < NumberOfLevels; j++)
            for (int i = 0; i < NumberOfParameters; i++)
                xbest[i + j * NumberOfParameters] = j + 1;
        // Overwriting the slot of the level used by the last row with S, the level in the last
        // slot, leaves slots 0 to S - 2 holding exactly the unused levels.
        for (int i = 0; i < NumberOfParameters; i++) {
            int target = x[i + (NumberOfLevels - 1) * NumberOfParameters] - 1;
            xbest[i + target * NumberOfParameters] = NumberOfLevels;
        }
        // Rows S - 2 down to 1 are filled in turn; when step j begins, slots 0 to j - 1 of each
        // pool hold the levels still free.
        for (int j = NumberOfLevels - 1; 2 <= j; j--) {
            for (int i = 0; i < NumberOfParameters; i++) {
                // Each team gets its own copy of the j free levels, so xName holds j *
                // NumberOfTeams entries for this parameter.
                for (int k = 0; k < NumberOfTeams; k++) {
                    for (int l = 0; l < j; l++) {
                        xName[l + k * j] = xbest[i + l * NumberOfParameters];
                    }
                }
                // Drawing without replacement from xName gives each candidate row k a random free
                // level for this parameter, stored at stride NumberOfParameters so that each k
                // indexes a full row.
                for (int l = (j * NumberOfTeams) - 1; 0 <= l; l--) {
                    int ii = randomInt(0, l);
                    xBuf[i + l * NumberOfParameters] = xName[ii];
                    xName[ii] = xName[l];
                }
            }
            currentMinDistance = LargeNumber;
            teamBest = 0;
            // Distances are measured only to rows j to S - 1, which are already placed; on a tie,
            // the earlier candidate is kept.
            for (int k = 0; k < NumberOfTeams * j; k++) {
                myMinDistance = LargeNumber;
                for (int l = j; l < NumberOfLevels; l++) {
                    distance = 0.0;
                    for (int i = 0; i < NumberOfParameters; i++) {
                        distance =  distance +
                                (double)((xBuf[i + k * NumberOfParameters] - x[i + l * NumberOfParameters])
                                        * (xBuf[i + k * NumberOfParameters] - x[i + l * NumberOfParameters]));
                    }
                    distance = Math.sqrt(distance);
                    if (distance < myMinDistance)
                        myMinDistance = distance;
                }
                distFromLHS = Math.abs(myMinDistance - distlim);
                if (distFromLHS < currentMinDistance) {
                    currentMinDistance = distFromLHS;
                    teamBest = k;
                }
            }
            // The chosen candidate becomes row j - 1.
            for (int i = 0; i < NumberOfParameters; i++)
                x[i + (j-1) * NumberOfParameters] = xBuf[i + teamBest * NumberOfParameters];

            // Every slot holding the chosen level is overwritten with the value from slot j - 1,
            // so slots 0 to j - 2 keep the levels still free.
            for (int  i = 0; i < NumberOfParameters; i++)
                for (int k = 0; k < NumberOfLevels; k++)
                    if (xbest[i + k * NumberOfParameters] == x[i + (j-1) * NumberOfParameters])
                        xbest[i + k * NumberOfParameters] = xbest[i + (j-1) * NumberOfParameters];
        }
        // Row 0 takes the single level left in each pool, which completes the permutation for
        // every parameter.
        for (int i = 0; i < NumberOfParameters; i++)
            x[i + 0 * NumberOfParameters] = xbest[i + 0 * NumberOfParameters];

        return x;
    }
}
