package hms.expression;

import hms.model.basin.BasinModel2;
import hms.model.basin.definition.BasinInfo;
import hms.model.data.grid.DataType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for resolving a variable expression into a {@link Map} of BasinElements and their corresponding expressions
 */
public class ExpressionResolver {

    private final String expression;
    private final BasinModel2 basinManager;
    private final Set<BasinInfo> components;
    private final PropertyChangeSupport support;

    ExpressionResolver(ExpressionResolverBuilder builder) {
        this.expression = builder.expression;
        this.basinManager = builder.basinManager;
        this.components = builder.components;
        this.support = new PropertyChangeSupport(this);
    }

    /**
     * @return {@link ExpressionResolverBuilder}
     */
    public static ExpressionResolverBuilder builder() {
        return new ExpressionResolverBuilder();
    }

    /**
     * If the expression does not contain variables it will be the same for all components and new {@link Map} will be
     * built containing the expression for each component. If the expression does contain variables a new
     * {@link ExpressionEvaluator} will be created and executed to generate a unique expression for each component.
     * 
     * @return {@link Map}
     */
    public Map<BasinInfo, String> resolve() {
        DataType[] types = DataType.all();
        List<String> varLookup = new ArrayList<>();
        // build list of all variables in expression
        for (DataType type : types) {
            // Only bracketed text starting with a data type label, a colon and a space counts as a
            // grid variable; other brackets are left for ExpressionSubstituter.
            Pattern p = Pattern.compile("\\[(" + type.getDisplayName() + ": .*?)]");
            Matcher m = p.matcher(this.expression);
            while (m.find()) {
                String match = m.group(0);
                // The full match, brackets included, is kept so it can be replaced verbatim; a
                // variable used twice is added twice.
                varLookup.add(match);
            }
        }
        Map<BasinInfo, String> expressions = new HashMap<>();

        // if the expression does not contain variables, it is the same for every component
        if (varLookup.isEmpty()) {
            // With no grid variables every component gets the same unchanged text, and no grid
            // statistics are computed.
            this.components.forEach(info -> expressions.put(info, expression));
        } else {
            ExpressionEvaluator evaluator = ExpressionEvaluator.builder().withVariables(varLookup)
                    .withBasinManager(basinManager).withExpression(expression).withComponents(components).build();
            evaluator.addListener((PropertyChangeEvent evt) -> {
                // Only progress events are passed on to this resolver's listeners.
                if (evt.getPropertyName().equals("progress")) {
                    support.firePropertyChange(evt);
                }
            });
            Map<BasinInfo, String> calculationResults = evaluator.evaluate();
            expressions.putAll(calculationResults);
        }
        return expressions;
    }

    /**
     * The listener that will receive property change events
     * 
     * @param listener {@link PropertyChangeListener}
     */
    public void addListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }
}
