package hms.gui.results.animation;

import java.util.function.BiFunction;

/**
 * Min/max mode of the animation: the label names the stored statistic series, the function
 * folds the time steps of a cell into it.
 */
enum AnimationMode {
    NONE("", null),
    MIN("min", new FloatMinOperator()),
    MAX("max", new FloatMaxOperator());

    final String label;
    final BiFunction<Float, Float, Float> function;

    AnimationMode(String label, BiFunction<Float, Float, Float> function) {
        this.label = label;
        this.function = function;
    }
}
