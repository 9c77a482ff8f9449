package hms.expression;

import hms.gui.basin2.AttributeSetter;
import hms.model.basin.BasinModel2;

import java.util.List;

/**
 * The Builder class for {@link ExpressionCalculator}
 */
public class ExpressionCalculatorBuilder {

    /**
     * Package-private so the ExpressionCalculator constructor can read them; none are checked, so
     * a missing value fails only in calculate().
     */
    BasinModel2 basinManager;
    List<AttributeSetter> targets;
    ExpressionConfig config;

    /**
     * @param basinManager The current {@link BasinModel2}
     * @return {@link ExpressionCalculatorBuilder}
     */
    public ExpressionCalculatorBuilder withBasinManager(BasinModel2 basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    /**
     * @param targets The {@link AttributeSetter}s that the results will be stored on
     * @return {@link ExpressionCalculatorBuilder}
     */
    public ExpressionCalculatorBuilder withTargets(List<AttributeSetter> targets) {
        this.targets = targets;
        return this;
    }

    /**
     * @param config {@link ExpressionConfig}
     * @return {@link ExpressionCalculatorBuilder}
     */
    public ExpressionCalculatorBuilder withConfig(ExpressionConfig config) {
        this.config = config;
        return this;
    }

    /**
     * @return a configured {@link ExpressionCalculator}
     */
    public ExpressionCalculator build() {
        return new ExpressionCalculator(this);
    }
}
