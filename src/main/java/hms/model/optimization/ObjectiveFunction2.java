/*
 * Turns a search's trial point into one objective value: the subclass writes the point into the
 * model's parameters, the shared optimization run is recomputed, and the context scores the
 * result. Each score is kept in a list at position iteration minus one, and the list is also
 * written out as an evaluation curve. At every 25th iteration outside a Markov search, the
 * variables, that curve and the run's results are stored as an intermediate checkpoint. applyValue
 * lets a subclass clamp one value, push it into a basin element, the precipitation method or the
 * subbasins, and log it in the variable's history.
 */
package hms.model.optimization;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.MethodCategory;
import hms.model.ModelParameter;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.objective.ObjectiveResult;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.MultivariateFunction;

/**
 * Objective function whose value is computed by running an optimization iteration
 * with the given parameter values.
 */
public abstract class ObjectiveFunction2 implements MultivariateFunction {
    /**
     * Shared context that gives access to the trial, the compute run, the iteration counters and
     * the output settings; it is set once at construction.
     */
    private ModelContext optimizer;
    /**
     * Objective results, one per iteration, each at position iteration minus one.
     */
    private List<ObjectiveResult> evaluations =  new ArrayList<>();

    protected ObjectiveFunction2(ModelContext optimizer) {
        this.optimizer = optimizer;
    }

    protected ModelContext getOptimizer() {
        return optimizer;
    }

    protected TrialProject getRun() {
        return getOptimizer().getTrial();
    }

    protected OptimizationRun getOptimizationRun() {
        return getOptimizer().getOptimizationRun();
    }

    @Override
    public double value(double[] variables) {
        // The order matters: the parameters must be in the model before the run recomputes, and
        // the objective reads that run's output.
        applyParameters(variables);
        getOptimizationRun().runIterations();
        ObjectiveResult result = getOptimizer().computeObjective();
        int iteration = getOptimizer().getCurrentIteration();
        // The iteration counter is one-based, so iteration 1 goes to index 0; the insert needs
        // every earlier index to be filled already.
        recordEvaluation(iteration - 1, result);
        ModelContext opt = getOptimizer();
        // store intermediate results every 25 iterations
        if (iteration > 0 && iteration % 25 == 0 && opt.getSearchType() != SearchType.MARKOV) {
            String prefix = opt.getPathPrefix();
            String suffix = opt.getPathSuffix();
            for (OptimizationVariable variable : getRun().getVariables()) {
                variable.writeEvaluationRecord(prefix, suffix);
            }
            writeEvaluations();
            // The stage is set before the results are stored, and the checkpoint records the
            // iteration they belong to.
            opt.setStage(OptimizationStage.INTERMEDIATE);
            opt.getOptimizationRun().storeResults();
            opt.setCheckpoint(iteration);
        }
        return result.getPrimaryValue();
    }

    /**
     * Applies the given values to the optimization variables.
     *
     * @param variables the values currently being tried
     */
    protected abstract void applyParameters(double[] variables);

    protected void applyValue(OptimizationVariable parameter, double newValue) {
        Project2 project = getOptimizationRun();
        BasinModel2 basin = project.getBasinModel();
        ModelParameter mp = parameter.getParameter();

        // The model and the history receive the clamped value, not the requested one; with bounds
        // 0 to 10, a request of 12 becomes 10.
        double doubleValue = clampValue(mp.getParams(), newValue);

        HecDouble current = new HecDouble(doubleValue);
        parameter.setLastValue(current);

        ParameterKind in = parameter.getCategory();
        // ELEMENT targets the one basin element named by the variable, PRECIP targets the
        // meteorologic precipitation method, and SCALE_FACTOR targets every subbasin; any other
        // kind, such as SNOW, throws.
        switch (in) {
            case ELEMENT:
                basin.getElement(parameter.getName()).setParameterValue(mp, current);
                break;
            case PRECIP:
                project.getMetModel().getPrecipitation().setParameterValue(mp, current);
                break;
            case SCALE_FACTOR:
                // Only the loss rate, canopy and transform groups are scaled; a scale factor in
                // any other group sets nothing but still reaches the history below.
                if (parameter.getParameterGroup() == MethodCategory.LOSS_RATE) {
                    List<BasinElement2> list = project.getElements();
                    for (BasinElement2 be : list) {
                        if (be instanceof Subbasin) {
                            be.setParameterValue(mp, current);
                        }
                    }
                }
                if (parameter.getParameterGroup() == MethodCategory.CANOPY){
                    List<BasinElement2> list = project.getElements();
                    for (BasinElement2 be : list) {
                        if (be instanceof Subbasin) {
                            be.setParameterValue(mp, current);
                        }
                    }
                }
                if (parameter.getParameterGroup() == MethodCategory.TRANSFORM) {
                    List<BasinElement2> list = project.getElements();
                    for (BasinElement2 be : list) {
                        if (be instanceof Subbasin) {
                            be.setParameterValue(mp, current);
                        }
                    }
                }
                break;
            default:
                throw new IllegalArgumentException(in.toString());
        }
        int iteration = 0;
        iteration = getOptimizer().getCurrentIteration();
        // For a locked variable, the history records its initial value rather than the value
        // tried; a Markov search records no history here.
        if(parameter.isLocked()) {
            if (getOptimizer().getSearchType().equals(SearchType.MARKOV)){
            } else {
                parameter.addHistoryValue(iteration - 1, parameter.getInitialValue().doubleValue());
            }
        } else {
            if (getOptimizer().getSearchType().equals(SearchType.MARKOV)){
            } else {
                parameter.addHistoryValue(iteration - 1, doubleValue);
            }
        }
    }

    /**
     * Limits the value to the window bracketed by the defined upper and lower
     * bounds.
     *
     * @param parameter having the bounds to use for enforcement
     * @param value     the value to limit
     * @return the value, moved to the nearest bound if outside them
     */
    private double clampValue(ParameterValue parameter, double value) {
        // The upper bound is read only when the value is not below the lower one; with bounds 0 to
        // 10, -2 becomes 0.
        double lowerBound = parameter.getMinimumLimit().getValue().value();
        if (value < lowerBound) {
            value = lowerBound;
        } else {
            double upperBound = parameter.getMaximumLimit().getValue().value();
            if (value > upperBound) {
                value = upperBound;
            }
        }
        return value;
    }

    /**
     * Multiplies the result by 1 plus e raised to the distance outside the 0-to-1 window, for each
     * side crossed; inside the window the result is 1, and 1.5 gives about 2.65.
     */
    protected double penalty(OptimizationVariable parameter, double value) {
        double penalty = 1.0;
        double lower = 0.0;
        double upper = 1.0;
        if (lower != -3.4028234663852886E38 && value < lower) {
            penalty *= 1.0 + Math.exp(Math.abs(lower - value));
        }
        if (upper != -3.4028234663852886E38 && value > upper) {
            penalty *= 1.0 + Math.exp(Math.abs(value - upper));
        }
        return penalty;
    }

    protected void clearEvaluations() {
        evaluations.clear();
    }

    protected void recordEvaluation(int iteration, ObjectiveResult eval) {
        // List.add at an index shifts the later entries and throws IndexOutOfBoundsException when
        // the index exceeds the list size.
        evaluations.add(iteration, eval);
    }

    /**
     * Writes the whole list as paired data named EVALUATION, with x as the 1-based evaluation
     * number and y as the primary value; an empty list writes nothing. Results 3.2 and 2.9 give
     * the points (1, 3.2) and (2, 2.9).
     */
    protected void writeEvaluations() {
        int numEvaluations = evaluations.size();
        if (numEvaluations == 0) {
            return;
        }
        double[] x = new double[numEvaluations];
        double[] y = new double[numEvaluations];

        for (int n = 0; n < numEvaluations; n++) {
            x[n] = n+1;
            y[n] = evaluations.get(n).getPrimaryValue();
        }

        ModelContext opt = getOptimizer();
        String units = opt.getUnits();
        HecPairedData pd = opt.getPairedData("EVALUATION");
        pd.setXType("UNT");
        pd.setXUnits("");
        pd.setYType("UNT");
        pd.setYUnits(units);
        pd.write(x, y, numEvaluations, true);
    }

    /**
     * Reads the optimizer's iteration count as one-based, as value does; zero or a negative count
     * gives an empty result.
     */
    private ObjectiveResult getBestEvaluation() {
        int iteration = getOptimizer().getIteration();
        if (iteration <= 0) {
            return ObjectiveResult.empty();
        }
        return evaluations.get(iteration - 1);
    }

}
