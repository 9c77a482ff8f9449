package hms.expression;

import hms.model.basin.BasinModel2;
import hms.model.basin.definition.BasinInfo;

import java.util.Map;

/**
 * Builder for {@link ExpressionSubstituter}
 */
public class SubstituterBuilder {

    /**
     * Package-private so the ExpressionSubstituter constructor can read them; the map is kept by
     * reference and its values are overwritten by resolve().
     */
    Map<BasinInfo, String> expressions;
    BasinModel2 basinManager;

    /**
     * @param expressions {@link Map}
     * @return {@link SubstituterBuilder}
     */
    public SubstituterBuilder withExpressions(Map<BasinInfo, String> expressions) {
        this.expressions = expressions;
        return this;
    }

    /**
     * @param basinManager {@link BasinModel2}
     * @return {@link SubstituterBuilder}
     */
    public SubstituterBuilder withBasinManager(BasinModel2 basinManager) {
        this.basinManager = basinManager;
        return this;
    }

    /**
     * @return a {@link ExpressionSubstituter}
     */
    public ExpressionSubstituter build() {

        // Both checks run in build(), so a missing map or basin model fails here rather than
        // partway through resolve().
        if (this.expressions == null) {
            throw new IllegalArgumentException("expressions must be provided");
        }

        if (this.basinManager == null) {
            throw new IllegalArgumentException("BasinManager must be provided");
        }

        return new ExpressionSubstituter(this);
    }
}
