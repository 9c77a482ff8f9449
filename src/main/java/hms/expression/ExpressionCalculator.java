package hms.expression;

import hms.Messages;
import hms.gui.basin2.AttributeSetter;
import hms.model.basin.BasinModel2;
import hms.model.basin.definition.BasinInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Coordinator and entry point for executing the expression calculator process.
 */
public class ExpressionCalculator {

    private static final String gridsMessageKey = Messages.getString("Expression_Calculator_Processing_Grids_Message");
    private static final String characteristicsMessageKey = Messages.getString("Expression_Calculator_Processing_Characteristics_Message");

    BasinModel2 basinManager;
    List<AttributeSetter> targets;
    ExpressionConfig config;
    private final PropertyChangeSupport support;

    ExpressionCalculator(ExpressionCalculatorBuilder builder) {
        this.basinManager = builder.basinManager;
        this.targets = builder.targets;
        this.config = builder.config;
        this.support = new PropertyChangeSupport(this);
    }

    /**
     * @return {@link ExpressionCalculatorBuilder}
     */
    public static ExpressionCalculatorBuilder builder() {
        return new ExpressionCalculatorBuilder();
    }

    /**
     * Orchestrates the three main steps involved in expression calculations
     * <ol>
     * <li>Resolving variables to grid values {@link ExpressionResolver}</li>
     * <li>Substitution of basin element value characteristics {@link ExpressionSubstituter}</li>
     * <li>Evaluating the Python expressions with {@link PythonEvaluator} and setting value attributes</li>
     * </ol>
     */
    public void calculate() {
        // execute expression resolution
        Map<BasinInfo, AttributeSetter> components = new HashMap<>();
        // Keyed by target id, so two targets with the same id leave only the last one, and that
        // element is calculated once.
        targets.forEach(target -> components.put(target.getId(), target));
        ExpressionResolver resolver = ExpressionResolver.builder().withBasinManager(basinManager).withComponents(components.keySet()).withExpression(config.getExpression()).build();
        resolver.addListener((PropertyChangeEvent evt) -> {
            if (evt.getPropertyName().equals("progress")) {
                this.support.firePropertyChange(evt);
            }
        });
        // The message goes out before the slow grid step so listeners can show it while resolve()
        // runs.
        support.firePropertyChange("message", null, gridsMessageKey);
        Map<BasinInfo, String> interpolatedExpressions = resolver.resolve();

        // resolve characteristic variables
        ExpressionSubstituter substituter = ExpressionSubstituter.builder().withBasinManager(basinManager).withExpressions(interpolatedExpressions).build();
        substituter.addListener((PropertyChangeEvent evt) -> {
            if (evt.getPropertyName().equals("progress")) {
                this.support.firePropertyChange(evt);
            }
        });
        support.firePropertyChange("message", null, characteristicsMessageKey);
        Map<BasinInfo, String> substitutedExpressions = substituter.resolve();
        // One interpreter per component; a Python error on one element is passed on as
        // "PyException" and the remaining elements are still evaluated.
        substitutedExpressions.forEach((component, expression) -> {
            // add resulting expressions with their respective targets
            final AttributeSetter target = components.get(component);
            PythonEvaluator pythonEvaluator = PythonEvaluator.builder().withTarget(target).withResultName(config.getResultName()).withExpression(expression).build();
            pythonEvaluator.addListener((PropertyChangeEvent evt) -> {
                if (evt.getPropertyName().equals("PyException")) {
                    this.support.firePropertyChange(evt);
                }
            });
            pythonEvaluator.evaluate();
        });
    }

    /**
     * The listener that will receive property change events
     * 
     * @param listener {@link PropertyChangeListener}
     */
    public void addListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }

    /**
     * Removes the given {@link PropertyChangeListener} from the observable
     * 
     * @param listener {@link PropertyChangeListener}
     */
    public void removeListener(PropertyChangeListener listener) {
        this.support.removePropertyChangeListener(listener);
    }
}
