package hms.expression;

/**
 * The Builder class for {@link ExpressionConfig}
 */
public class ExpressionConfigBuilder {

    /**
     * Package-private so the ExpressionConfig constructor can read the fields directly; build()
     * copies whatever is set, null included, with no checks.
     */
    String expression;
    String resultName;

    /**
     * A valid Python expression
     * 
     * @param expression {@link String}
     * @return {@link ExpressionConfigBuilder}
     */
    public ExpressionConfigBuilder withExpression(String expression) {
        this.expression = expression;
        return this;
    }

    /**
     * The key under which the result will be stored
     * 
     * @param resultName {@link String}
     * @return {@link ExpressionConfigBuilder}
     */
    public ExpressionConfigBuilder withResultName(String resultName) {
        this.resultName = resultName;
        return this;
    }

    /**
     * @return {@link ExpressionConfig}
     */
    public ExpressionConfig build() {
        return new ExpressionConfig(this);
    }

}
