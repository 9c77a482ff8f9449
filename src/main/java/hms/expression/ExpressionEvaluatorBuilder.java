package hms.expression;

import hms.model.basin.BasinModel2;
import hms.model.basin.definition.BasinInfo;

import java.util.List;
import java.util.Set;

/**
 * Builder for {@link ExpressionEvaluator}
 */
public class ExpressionEvaluatorBuilder {

    /**
     * Package-private so the ExpressionEvaluator constructor can read them; build() checks
     * nothing, and the variables must be the full bracketed text, since evaluate() strips the
     * first and last characters and replaces them verbatim.
     */
    BasinModel2 basinManager;
    List<String> variables;
    Set<BasinInfo> components;
    String expression;

    /**
     * @param basinManager {@link BasinModel2}
     * @return {@link ExpressionEvaluatorBuilder}
     */
    public ExpressionEvaluatorBuilder withBasinManager(BasinModel2 basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    /**
     * @param variables {@link List} of {@link String}
     * @return {@link ExpressionEvaluatorBuilder}
     */
    public ExpressionEvaluatorBuilder withVariables(List<String> variables) {
        this.variables = variables;
        return this;
    }

    /**
     * @param components {@link Set} of {@link BasinInfo}
     * @return {@link ExpressionEvaluatorBuilder}
     */
    public ExpressionEvaluatorBuilder withComponents(Set<BasinInfo> components) {
        this.components = components;
        return this;
    }

    /**
     * @param expression {@link String}
     * @return {@link ExpressionEvaluatorBuilder}
     */
    public ExpressionEvaluatorBuilder withExpression(String expression) {
        this.expression = expression;
        return this;
    }

    /**
     * @return a {@link ExpressionEvaluator}
     */
    public ExpressionEvaluator build() {
        return new ExpressionEvaluator(this);
    }
}
