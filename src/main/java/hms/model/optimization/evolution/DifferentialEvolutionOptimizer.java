/*
 * Minimizes a bounded objective by differential evolution. optimize passes control through
 * doOptimize to evolve, which builds or reuses a population and then, each generation, breeds one
 * trial point per member and keeps it when its signed value is no worse. Every objective call goes
 * through evaluate, which multiplies by goalSign so that maximizing becomes minimizing, and which
 * tracks the lowest signed value in bestPoint. Either setInitialPoints or setPopulation must be
 * called before optimizing. A run returns once the spread of member values falls under the
 * tolerance after minIterations, and otherwise throws when the iteration limit is reached.
 */
package hms.model.optimization.evolution;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;

public class DifferentialEvolutionOptimizer extends MultivariateOptimizer {

    /**
     * Number of members bred per generation. createInitialPopulation overwrites it with the count
     * of initial points; when a population comes through setPopulation, only setPopulationSize
     * sets it.
     */
    private int populationSize;
    /**
     * Seeds a new Random at the start of each evolve call, so equal seeds and inputs repeat the
     * same sequence of draws.
     */
    private long seed;
    /**
     * Overwritten in evolve as 2.38 / sqrt(2 * dimension) before any breeding; two dimensions give
     * 1.19 and eight give 0.595.
     */
    private double mutation;
    /**
     * Share of trial points that add the difference at a weight of 1 instead of mutation.
     */
    private final double ditherProbability = 0.2;
    /**
     * Chance that each gene other than the forced one comes from the mutant rather than from the
     * current member.
     */
    private final double crossoverRate = 0.9;
    private int goalSign = 1;
    /**
     * Lowest signed value seen so far, from setPopulation or evaluate; when maximizing, its value
     * is the negated objective.
     */
    private PointValuePair bestPoint;
    /**
     * Convergence holds when the standard deviation of member values is below absoluteTolerance +
     * relativeTolerance * |mean|; with both at 0.1 and a mean of 5, the limit is 0.6.
     */
    private double absoluteTolerance = 0.1;
    private double relativeTolerance = 0.1;
    private int minIterations = 1;
    private List<PointValuePair> population;
    /**
     * Starting points, evaluated once by createInitialPopulation when no population has been set.
     */
    private double[][] initialPoints;

    public DifferentialEvolutionOptimizer(ConvergenceChecker<PointValuePair> checker) {
        super(checker);
    }

    public void setInitialPoints(double[][] value) {
        initialPoints = value;
    }

    /**
     * Keeps the lowest-valued pair as bestPoint, also comparing against any best already held. The
     * values are compared as they are, so they must already carry goalSign. The list itself is
     * stored, and evolve later changes it in place.
     */
    public void setPopulation(List<PointValuePair> value) {
        for (PointValuePair pair : value) {
            if (bestPoint == null || pair.getValue() < bestPoint.getValue()) {
                bestPoint = pair;
            }
        }
        population = value;
    }

    private void validateParameters() {
        // The size checked comes from initialPoints only when no population was given; otherwise
        // it is populationSize.
        int size = population == null && initialPoints != null ? initialPoints.length : populationSize;
        if (size < 1)
            throw new IllegalArgumentException("The population size must be greater than 0.");
        if (size < 4)
            throw new IllegalArgumentException("The population size must be at least 4.");
        if (mutation < 0 || mutation > 2)
            throw new IllegalArgumentException("The mutation parameter must be between 0 and 2.");
        if (getMinIterations() > getMaxIterations())
            throw new IllegalArgumentException("The minimum number of iterations must be less than the maximum.");
    }

    public void setPopulationSize(int value) {
        populationSize = value;
    }

    public void setSeed(long value) {
        seed = value;
    }

    public void setAbsoluteTolerance(double value) {
        absoluteTolerance = value;
    }

    public void setRelativeTolerance(double value) {
        relativeTolerance = value;
    }

    private int getMinIterations() {
        return minIterations;
    }

    public void setMinIterations(int value) {
        minIterations = value;
    }

    @Override
    public PointValuePair optimize(OptimizationData... optData) {
        return super.optimize(optData);
    }

    /**
     * Evolves the population to optimize the fitness function.
     *
     * @return The best point
     */
    protected PointValuePair evolve() {
        validateParameters();
        int dimension = getLowerBound().length;
        mutation = 2.38 / Math.sqrt(2.0 * dimension);
        // goalSign is set on every run, so a later minimizing run on the same instance does not
        // negate the objective.
        goalSign = getGoalType() == GoalType.MAXIMIZE ? -1 : 1;
        // A fresh generator per run makes each run reproducible from seed.
        Random random = new Random(seed);
        if (population == null) {
            if (initialPoints == null)
                throw new IllegalStateException("Initial population has not been set up.");
            population = createInitialPopulation();
        }
        // Members are replaced in place, so later members of a generation see earlier replacements.
        List<PointValuePair> children = population;
        // The counter grows only through incrementIterationCount at the end of each generation.
        while (getIterations() < getMaxIterations()) {
            RunningStatistics statistics = new RunningStatistics();
            for (int shot = 0; shot < populationSize; ++shot) {
                int a,b,c;
                a = b = c = shot;
                // Picking a, b and c distinct from shot and from one another needs at least 4
                // members, which validateParameters requires.
                while (a == shot)
                    a = (int)Math.floor(random.nextDouble() * populationSize);
                while (b == shot | b == a)
                    b = (int)Math.floor(random.nextDouble() * populationSize);
                while (c == shot | c == a | c == b)
                    c = (int)Math.floor(random.nextDouble() * populationSize);
                // With probability 0.2 the difference is added at full weight 1; otherwise it is
                // added at the dimension-based mutation.
                double weight = random.nextDouble() <= ditherProbability ? 1 : mutation;
                // A uniform whole-number index from 0 to dimension - 1, so it matches exactly one
                // i.
                double force = Math.floor(random.nextDouble() * dimension);
                double[] offspring = new double[dimension];
                for (int i = 0; i < dimension; ++i) {
                    double probability = random.nextDouble();
                    // The gene at index force is always taken from the mutant. Other genes are
                    // taken from the mutant when probability is within crossoverRate.
                    if (probability <= crossoverRate || i == force) {
                        // The mutant gene is a + weight * (b - c) at this index, and the next line
                        // clamps it into that gene's bounds.
                        offspring[i] = population.get(a).getPoint()[i] + weight * (population.get(b).getPoint()[i] - population.get(c).getPoint()[i]);
                        offspring[i] = clamp(offspring[i], getLowerBound()[i], getUpperBound()[i]);
                    } else {
                        offspring[i] = population.get(shot).getPoint()[i];
                    }
                }
                double fitness = evaluate(offspring);
                // A tie also replaces the member.
                if (fitness <= population.get(shot).getValue())
                    children.set(shot, new PointValuePair(offspring, fitness));
                // The member's value is taken after any replacement, so the statistics describe
                // the generation being formed.
                statistics.addValue(population.get(shot).getValue());
            }
            population = children;
            // The counter only grows after this test, so with minIterations of 1 the earliest
            // return comes in the third generation. The returned point holds the signed value.
            if (statistics.getStandardDeviation() < absoluteTolerance + relativeTolerance * Math.abs(statistics.getMean()) && getIterations() > getMinIterations())
                return getBestPoint();
            incrementIterationCount();
        }
        throw new TooManyIterationsException(getMaxIterations());
    }

    /**
     * Flips the sign when maximizing, then stores the point as bestPoint when its signed value is
     * lower than or equal to the best so far.
     */
    private double evaluate(double[] parameters) {
        double fitness = goalSign * computeObjectiveValue(parameters);
        if (bestPoint == null || bestPoint.getValue() == null || fitness <= bestPoint.getValue())
            bestPoint = new PointValuePair(parameters, fitness);
        return fitness;
    }

    /**
     * Pins a value into its range; with min 0 and max 10, 12 becomes 10 and -3 becomes 0.
     */
    private double clamp(double value, double min, double max) {
        if (value < min)
            value = min;
        if (value > max)
            value = max;
        return value;
    }

    @Override
    protected PointValuePair doOptimize() {
        return evolve();
    }

    /**
     * Signed best point; multiplying its value by getGoalSign recovers the objective.
     */
    public PointValuePair getBestPoint() {
        return bestPoint;
    }

    public List<PointValuePair> getPopulation() {
        return population;
    }

    public int getGoalSign() {
        return goalSign;
    }

    /**
     * Sets populationSize to the number of initial points and evaluates each one, which also fills
     * bestPoint.
     */
    private List<PointValuePair> createInitialPopulation() {
        List<PointValuePair> children = new ArrayList<>();
        populationSize = initialPoints.length;
        for (int idx = 0; idx < populationSize; ++idx) {
            double[] point = initialPoints[idx];
            double value = evaluate(point);
            children.add(new PointValuePair(point, value));
        }
        return children;
    }
}
