package hms.expression;

import hms.gui.basin2.AttributeSetter;

/**
 * Builder for {@link PythonEvaluator}
 */
public class PythonEvaluatorBuilder {

    /**
     * Package-private so the PythonEvaluator constructor can read them; build() checks none of
     * them, so an unset target fails only when evaluate() stores its result.
     */
    String expression;
    AttributeSetter target;
    String resultName;

    /**
     * Sets the Python expression
     * 
     * @param expression {@link String}
     * @return a {@link PythonEvaluatorBuilder}
     */
    public PythonEvaluatorBuilder withExpression(String expression) {
        this.expression = expression;
        return this;
    }

    /**
     * Sets the result key
     * 
     * @param resultName {@link String}
     * @return {@link PythonEvaluatorBuilder}
     */
    public PythonEvaluatorBuilder withResultName(String resultName) {
        this.resultName = resultName;
        return this;
    }

    /**
     * Sets the value setter
     * 
     * @param target {@link AttributeSetter}
     * @return {@link PythonEvaluatorBuilder}
     */
    public PythonEvaluatorBuilder withTarget(AttributeSetter target) {
        this.target = target;
        return this;
    }

    /**
     * Builds a {@link PythonEvaluator}
     * 
     * @return {@link PythonEvaluator}
     */
    public PythonEvaluator build() {
        return new PythonEvaluator(this);
    }
}
