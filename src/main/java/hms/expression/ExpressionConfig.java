package hms.expression;

/**
 * Value Object for user defined expressions and equations to perform calculations
 */
public class ExpressionConfig {

    /**
     * Both fields are fixed at construction; the builder does no checks, so either may be null if
     * its setter was never called.
     */
    private final String expression;
    private final String resultName;

    ExpressionConfig(ExpressionConfigBuilder builder) {
        this.expression = builder.expression;
        this.resultName = builder.resultName;
    }

    /**
     * 
     * @return {@link ExpressionConfigBuilder}
     */
    public static ExpressionConfigBuilder builder() {
        return new ExpressionConfigBuilder();
    }

    /**
     * @return a valid Python equation
     */
    public String getExpression() {
        return expression;
    }

    /**
     * @return {@link String} representing the result of the calculation.
     */
    public String getResultName() {
        return resultName;
    }

}
