/*
 * Runs a Nelder-Mead search over a trial project's optimization variables with the Commons Math
 * SimplexOptimizer. runSearch first rescales each variable to its constraint range, then builds
 * the initial guess and simplex, either fresh or rebuilt from saved vertices when resuming. It
 * then optimizes through a SimplexObjective that applies each trial point to the model, picks the
 * best point, writes each variable's final value and evaluates once more. The optimizer and
 * simplex are kept in fields so that writeXml can save the vertices and getBaseOptimizer can
 * expose the optimizer. Tolerance-type changes mark the project modified and reach the
 * ToleranceTypeListener observers.
 */
package hms.model.optimization;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.Messages;
import hms.ParameterValue;
import hms.model.data.ProjectDataRegistry;
import hms.model.objective.ObjectiveFunctionError;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.BaseOptimizer;
import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleValueChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.AbstractSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;
import org.jdom.Element;

/**
 * Implements the Nelder-Mead (Simplex) search method.
 */
public class SimplexSearch extends ModelContext {
    /**
     * Created lazily by getObjectiveFunction and reused across searches; runSearch clears its
     * earlier evaluations through initialize.
     */
    private SimplexObjective objective;
    /**
     * Assigned by createOptimizer during runSearch, so it is null until the first search starts.
     */
    private MultivariateOptimizer optimizer;
    private AbstractSimplex simplex;
    /**
     * Either the optimizer's result or, when optimize throws, the vertex with the lowest value;
     * getBestValue reads it.
     */
    private PointValuePair bestPoint;

    /**
     * Starts as UNDEFINED, which createOptimizer handles the same way as ABSOLUTE.
     */
    private ToleranceType toleranceType;

    public SimplexSearch(TrialProject project) {
        super(project);
        toleranceType = ToleranceType.UNDEFINED;
        bestPoint = null;
    }

    /**
     * @return the SearchType enum for this search method
     */
    @Override
    public SearchType getMethodType() {
        return SearchType.SIMPLEX;
    }

    /**
     * @return the currently set tolerance type
     */
    public ToleranceType getToleranceType() {
        return toleranceType;
    }

    /**
     * Sets the tolerance type and notifies any registered listeners.
     */
    public void setToleranceType(ToleranceType type) {
        // Setting the same type again returns early, so the project is not marked modified and
        // listeners are not called.
        if (type == toleranceType)
            return;
        toleranceType = type;
        notifyToleranceChanged(toleranceType);
    }

    /**
     * Sets the tolerance type and notifies any registered listeners. Uses
     * the type name.
     */
    public void setToleranceTypeFromName(String name) {
        ToleranceType type;
        // Only an exact, case-sensitive match of the localized relative name gives RELATIVE; every
        // other string, including an empty one, gives ABSOLUTE, so UNDEFINED can never be set by
        // name.
        if (name.compareTo(
                Messages.getString("OptimizationSearch_ToleranceType_Relative")) == 0) {
            type = ToleranceType.RELATIVE;
        }
        else {
            type = ToleranceType.ABSOLUTE;
        }
        if (type == toleranceType)
            return;
        toleranceType = type;
        notifyToleranceChanged(toleranceType);
    }

    /**
     * Validates with the superclass, then checks the number of parameters
     * and free parameters.
     *
     * @param log the message sink for errors and warnings
     * @return the total number of warnings and errors
     */
    @Override
    public int validate(MessageLog log) {
        int count = super.validate(log);
        // A simplex search needs at least two dimensions. The free-parameter check runs only when
        // this one passes, so at most one error is added; for example, 3 parameters with 2 locked
        // fail the second check with 17102.
        if (getParameterCount() < 2) {
            log.notifyMessage(17100, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        else if (countFreeParameters() < 2) {
            log.notifyMessage(17102, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        return count;
    }

    /**
     * Callback for executing the Nelder-Mead algorithm. Builds the initial
     * guess and the initial simplex, runs the optimizer and stores the
     * final values of the variables.
     *
     * @see ModelContext
     * @return always true
     */
    @Override
    protected boolean runSearch(OptimizationRun run) {
        // Scale and offset must be set before buildInitialGuess and buildSimplex call unscale, and
        // before the objective calls applyScale.
        updateScales();

        // reset these properties so they don't affect the current run
        bestPoint = null;

        // Set the goal and the objective
        GoalType goal = getGoalType();
        SimplexObjective function = getObjectiveFunction();
        function.initialize();

        List<OptimizationVariable> variables = getVariables();
        for (OptimizationVariable variable : variables) {
            // note that this deletes the history for locked values
            // too
            variable.initValueHistory();
        }

        ObjectiveFunction objectiveFunction =
                new ObjectiveFunction(function);

        MaxIter maxIter = new MaxIter(getMaxIterations().intValue());
        // The evaluation limit is (free parameters + 1) times the iteration limit; for example, 3
        // free parameters and 50 iterations allow 4 * 50 = 200 evaluations.
        MaxEval maxEval = new MaxEval(maxEvaluations() *
                getMaxIterations().intValue());
        // When resuming, the restored iteration and evaluation counts are kept; a fresh search
        // starts both at zero.
        if (isResuming()) {
            restoreSearchState();
        }
        else {
            // clear the iteration and evaluation count
            // if starting from scratch
            setIterationCount(0);
            setEvaluationCount(0);
        }

        // buildInitialGuess assigns each free variable its array index in list order and gives
        // locked ones -1; SimplexObjective.applyParameters and the final-value loop below both
        // read these indexes.
        MultivariateOptimizer optimizer = createOptimizer();
        InitialGuess guess = buildInitialGuess();
        AbstractSimplex simplex = buildSimplex();

        PointValuePair result = null;
        boolean success = false;
        setSuccessful(false);
        try {
            startSearch();
            // Points passed to the objective are in the search's scaled coordinates;
            // SimplexObjective maps them back with applyScale before applying them to the model.
            result = optimizer.optimize(simplex, guess, goal,
                    objectiveFunction, maxIter, maxEval);
            success = true;
            setFinalIterationCount(getIterationCount());
            setFinalEvaluationCount(getEvaluationCount());
        }
        catch (TooManyIterationsException e) {
            // Reaching a limit leaves success false and result null, so the best vertex of the
            // current simplex is used below.
            setFinalIterationCount(e.getMax().intValue());
            ErrorProcessor.notifyError(17101, new Object[]
                            {getBestObjectiveValue()},
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }
        catch (TooManyEvaluationsException e) {
            setFinalEvaluationCount(e.getMax().intValue());
            ErrorProcessor.notifyError(17104, new Object[]
                            {getBestObjectiveValue()},
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }
        catch (ObjectiveFunctionError e) {
            // After an objective failure, the final counts are recorded as one less than the
            // current counters.
            setFinalIterationCount(getIterationCount() - 1);
            setFinalEvaluationCount(getEvaluationCount() - 1);

            // log the error
            System.out.println("Simulation failed due to problem " +
                    "computing the objective function");
        }

        // Convergence is reported only when optimize returns normally; any limit or objective
        // error counts as not converged.
        setSuccessful(success);
        setConverged(success);

        TrialProject trialProject = getTrialProject();
        String alternativeName = trialProject.getAlternativeName();
        String projectName = trialProject.getProjectName();

        // without a result, use the best vertex of the current simplex
        bestPoint = null;
        // The vertex with the smallest value wins; for example, vertex values 5.2, 3.1 and 4.0
        // pick the second vertex.
        if (result == null) {
            PointValuePair[] vertices = simplex.getPoints();
            bestPoint = simplex.getPoint(0);
            for (int index = 1; index < vertices.length; index++) {
                if (vertices[index].getValue() <
                        bestPoint.getValue()) {
                    bestPoint = vertices[index];
                }
            }
        }
        else {
            this.bestPoint = result;
        }

        // apply scaling to the final value
        for (OptimizationVariable var : variables) {
            // Locked variables (index -1) get an empty final value. Free variables take, in order
            // of preference, the optimizer's result, then the best vertex, else an undefined
            // value, always converted back with applyScale.
            int arrayIndex = var.getIndex();
            if (arrayIndex < 0) {
                var.setFinalValue(new HecDouble());
                var.writeEvaluationRecord(projectName, alternativeName);
            }
            else {
                HecDouble finalValue = new HecDouble(
                        var.getFinalValue().getRawValue());
                if (result != null) {
                    // scale the objective function value back
                    // before wrting
                    finalValue.set(var.applyScale(result.
                            getPoint()[arrayIndex]));
                    var.setFinalValue(finalValue);
                }
                else if (bestPoint != null) {
                    // copy the best point found so far
                    finalValue.set(
                            var.applyScale(bestPoint.getPoint()
                                    [arrayIndex]));
                    var.setFinalValue(finalValue);
                }
                else {
                    // set the final value as undefined
                    finalValue.setUndefined();
                    var.setFinalValue(finalValue);
                }
                var.writeEvaluationRecord(projectName, alternativeName);
            }
        }
        // The extra evaluation leaves the model holding the best parameters before cleanUp writes
        // the evaluations to the DSS file.
        if (isSuccessful()) {
            // evaluate the function a final time at the best point
            function.value(this.bestPoint.getPoint());
        }

        // clean up values in the model
        function.cleanUp();

        // The final objective value comes from getBestObjectiveValue, not from bestPoint.
        setStage(OptimizationStage.FINAL);
        setFinalObjectiveValue(getBestObjectiveValue());
        setComplete(isSuccessful());
        return true;
    }

    @Override
    protected void writeXml(Element root) {
        // Each vertex becomes a Point element with its value attribute and the scaled values of
        // the free variables in list order. For example, values 0.5 and 12.0 are written as "0.5,
        // 12.0" once the trailing ", " is trimmed. With no free variables the element has no text.
        super.writeXml(root);
        AbstractSimplex simplex = getSimplex();
        StringBuilder builder;
        if (simplex != null) {
            Element simplexElement = new Element("Simplex");
            root.addContent(simplexElement);
            List<OptimizationVariable> variables =
                    getVariables();
            PointValuePair pair;
            double[] point;
            Element pointElement;

            for (PointValuePair pointValuePair : simplex.getPoints()) {
                pair = pointValuePair;
                pointElement = new Element("Point");
                simplexElement.addContent(pointElement);
                pointElement.setAttribute("value", Double.toString(
                        pair.getValue()));
                builder = new StringBuilder();
                point = pair.getPointRef();
                for (OptimizationVariable variable : variables) {
                    int arrayIndex = variable.getIndex();
                    if (arrayIndex < 0)
                        continue;
                    builder.append(variable.applyScale(point[arrayIndex]));
                    builder.append(", ");
                }

                int length = builder.length();
                if (length > 2) {
                    pointElement.addContent(
                            builder.substring(0, length - 2));
                }
            }
        }
    }

    /**
     * Notifies registered listeners that the tolerance type has changed.
     *
     * @param type the new value for a tolerance type
     */
    private void notifyToleranceChanged(ToleranceType type) {
        // The project is marked modified before any listener is called.
        getTrialProject().markModified();
        for (ToleranceTypeListener listener : getToleranceListeners()) {
            listener.onToleranceTypeChanged(type);
        }
    }

    private List<ToleranceTypeListener> getToleranceListeners() {
        List<ToleranceTypeListener> retVal = new ArrayList<>();
        // Matching observers are copied while parameterObservers is locked, and the listeners are
        // then called on the copy outside the lock.
        synchronized (parameterObservers) {
            for (ParameterObserver observer : parameterObservers) {
                if (observer instanceof ToleranceTypeListener) {
                    retVal.add((ToleranceTypeListener) observer);
                }
            }
        }
        return retVal;
    }

    /**
     * @return the objective value at the best point
     */
    @Override
    public HecDouble getBestValue() {
        // The best point is set in runSearch(); results stored while the search runs have none yet.
        return (bestPoint == null) ? null : new HecDouble(bestPoint.getValue());
    }

    /**
     * Offset is the minimum constraint and scale is the range; for example, min 2 and max 10 give
     * offset 2 and scale 8. Equal constraints give a scale of 0.
     */
    private void updateScales() {
        double lower;
        double upper;
        double offset;
        double scale;

        List<OptimizationVariable> parameters = getVariables();
        for (OptimizationVariable parameter : parameters) {
            lower = parameter.getMinConstraint().getValue().value();
            upper = parameter.getMaxConstraint().getValue().value();
            offset = lower;
            scale = upper - lower;
            parameter.setScale(scale);
            parameter.setOffset(offset);
        }
    }

    private MultivariateOptimizer createOptimizer() {
        int maxIterations = getMaxIterations().intValue();
        // Only one tolerance is nonzero: UNDEFINED and ABSOLUTE fill the absolute tolerance,
        // RELATIVE fills the relative one. With an iteration limit, SimpleValueChecker also
        // reports convergence once that iteration count is reached.
        double relTol = 0.0;
        double absTol = 0.0;
        switch (getToleranceType()) {
            case UNDEFINED:
            case ABSOLUTE:
                absTol = getTolerance().getValue().value();
                break;
            case RELATIVE:
                relTol = getTolerance().getValue().value();
                break;
        }
        SimpleValueChecker checker = new SimpleValueChecker(
                relTol, absTol, maxIterations);

        optimizer = new SimplexOptimizer((ConvergenceChecker<PointValuePair>)
                checker);
        return optimizer;
    }

    protected MultivariateOptimizer getOptimizer() {
        return optimizer;
    }

    /**
     * @return the number of parameters used to compute the objective function
     */
    private int countFreeParameters() {
        List<OptimizationVariable> variables = getVariables();
        int count = 0;
        for (OptimizationVariable variable : variables) {
            if (!variable.isLocked())
                ++count;
        }

        return count;
    }

    /**
     * @return the number of free parameters n plus one: (n + 1)
     */
    private int maxEvaluations() {
        // This is the number of vertices in the simplex; for example, 3 free parameters give 4
        // vertices.
        return countFreeParameters() + 1;
    }

    private AbstractSimplex buildSimplex() {
        double freeCount;
        // Saved vertices hold applyScale values (see writeXml), so each column is unscaled back
        // into search coordinates. Columns map to free variables in list order, and each free
        // variable's index is reset to its column. The code reads set[0], so at least one saved
        // vertex must exist.
        if (isResuming()) {
            double set[][] = getResultStore().getSearch().getPoints();
            int rows = set.length;
            int cols = set[0].length;
            double scaled;
            double[][] simplexSet = new double[rows][cols];
            double space[];
            int spaceIndex = 0;
            List<OptimizationVariable> parameters = getVariables();
            for (OptimizationVariable optimizer : parameters) {
                if (!optimizer.isLocked()) {
                    optimizer.setIndex(spaceIndex);
                    for (int vertex = 0; vertex < rows; vertex++) {
                        space = set[vertex];
                        scaled = optimizer.unscale(space[spaceIndex]);
                        simplexSet[vertex][spaceIndex] = scaled;
                    }
                    // The index advances only for free variables, matching the saved columns.
                    ++spaceIndex;
                }
            }
            this.simplex = new NelderMeadSimplex(simplexSet);
        }
        else {
            SimplexInitializer initializer =
                    new SimplexInitializer(getVariables());
            double[][] buffer = initializer.buildSimplex();
            freeCount = (double) countFreeParameters();
            try {
                // The coefficients are reflection 1, expansion 1 + 2/n, contraction 0.75 - 1/(2n)
                // and shrink 1 - 1/n, where n is the free count; for example, n = 4 gives 1.0,
                // 1.5, 0.625 and 0.75. If the constructor rejects them, error 17103 is reported
                // and the simplex field keeps its earlier value.
                this.simplex = new NelderMeadSimplex(buffer,
                        1.0, 1.0 + (2.0 / freeCount),
                        0.75 - (1.0 / (2.0 * freeCount)),
                        1.0 - (1.0 / freeCount));
            }
            catch (MathIllegalArgumentException e) {
                ErrorProcessor.notifyError(17103, new Object[]{},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                if (ProjectDataRegistry.isLoaded()) {
                    e.printStackTrace();
                }
            }
        }
        return this.simplex;
    }

    private AbstractSimplex getSimplex() {
        return simplex;
    }

    /**
     * Initialize the parameter array, which sets the initial values for
     * the corner points.
     *
     * @return the position of the initial point, which is the first corner
     */
    private InitialGuess buildInitialGuess() {
        List<OptimizationVariable> parameters = getVariables();
        // The array has one slot per free parameter. Each locked parameter is applied to the model
        // once, here, and is left out of the search.
        double[] values = new double[countFreeParameters()];
        int valueIndex = 0;
        ParameterValue value = new ParameterValue();
        for (OptimizationVariable parameter : parameters) {
            if (parameter.isLocked()) {

                // Apply the current value of the locked parameter to the
                // objective function once for the whole run.
                getObjectiveFunction().applyValue(parameter,
                        parameter.getInitialValue().getValue().value());

                // set the optimization index to -1 to flag that
                // writeEvaluationRecord() should write the original value,
                // as this variable was not used in the optimization.
                parameter.setIndex(-1);
            }
            else {
                // When resuming, the value falls back from the final value to the last value to
                // the initial value, whichever is defined first. The index comes from the
                // variable's stored index instead of the running counter.
                if (isResuming()) {
                    value = parameter.getFinalValue();
                    if (!value.isDefined()) {
                        value = parameter.getLastValue();
                    }
                    if (!value.isDefined()) {
                        value = parameter.getInitialValue();
                    }
                    valueIndex = parameter.getIndex();
                }
                else {
                    value = parameter.getInitialValue();
                }
                // The starting point is stored in the search's scaled coordinates, and the same
                // index is recorded on the variable for applyParameters.
                values[valueIndex] = parameter.unscale(value.getValue().value());
                parameter.setIndex(valueIndex);
                ++valueIndex;
            }
        }

        return new InitialGuess(values);
    }

    @Override
    public void loadRecords(List<ParsedLine> parameterLines) {
        String key;
        super.loadRecords(parameterLines);
        setNotifying(false);
        // Lines not yet used with key ToleranceType are consumed here. The scan stops at the first
        // EndSearchMethod line already consumed, so later sections are not read.
        for (ParsedLine line : parameterLines) {
            if (!line.used) {
                key = line.key;
                if (key.equalsIgnoreCase("ToleranceType")) {
                    setToleranceTypeFromName(line.value);
                    line.used = true;
                }
            }
            else {
                key = line.key;
                if (key.equalsIgnoreCase("EndSearchMethod")) {
                    break;
                }
            }
        }
        setNotifying(true);
    }

    /**
     * writes text summary file
     */
    @Override
    public void writeReport(PrintWriter writer) {
        super.writeReport(writer);

        // A null tolerance type is reported as UNDEFINED, and the field is set to it.
        if (toleranceType != null) {
            writer.println("     Tolerance Type: " + toleranceType);
        }
        else {
            toleranceType = ToleranceType.UNDEFINED;
            writer.println("     Tolerance Type: " + toleranceType);
        }

        // This line closes the search-method section that the report started with the superclass
        // output.
        writer.println("End Search Method: ");
    }

    /**
     * Only one objective exists per search, so the evaluations it gathers persist between
     * initialize and cleanUp.
     */
    protected SimplexObjective getObjectiveFunction() {
        if (objective == null) {
            this.objective = new SimplexObjective(this);
        }
        return objective;
    }


    /**
     * Returns the optimizer from the latest createOptimizer call, which is null before any search
     * has run.
     */
    @Override
    protected BaseOptimizer getBaseOptimizer() {
        return getOptimizer();
    }

    /**
     * @return the objective function for this search
     */
    @Override
    protected ObjectiveFunction2 getOwner() {
        return getObjectiveFunction();
    }
}
