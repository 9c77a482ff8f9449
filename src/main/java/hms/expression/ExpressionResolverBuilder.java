package hms.expression;

import hms.model.basin.BasinModel2;
import hms.model.basin.definition.BasinInfo;

import java.util.Set;

/**
 * Builder for {@link ExpressionResolver}
 */
public class ExpressionResolverBuilder {

    /**
     * Package-private so the ExpressionResolver constructor can read them; nothing is checked, so
     * a null expression or set fails only in resolve().
     */
    String expression;
    BasinModel2 basinManager;
    Set<BasinInfo> components;

    /**
     * @param expression {@link String}
     * @return {@link ExpressionResolverBuilder}
     */
    public ExpressionResolverBuilder withExpression(String expression) {
        this.expression = expression;
        return this;
    }

    /**
     * @param basinManager {@link BasinModel2}
     * @return {@link ExpressionResolverBuilder}
     */
    public ExpressionResolverBuilder withBasinManager(BasinModel2 basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    /**
     * @param components {@link Set} of {@link BasinInfo}
     * @return {@link ExpressionResolverBuilder}
     */
    public ExpressionResolverBuilder withComponents(Set<BasinInfo> components) {
        this.components = components;
        return this;
    }

    /**
     * @return {@link ExpressionResolver}
     */
    public ExpressionResolver build() {
        return new ExpressionResolver(this);
    }

}
