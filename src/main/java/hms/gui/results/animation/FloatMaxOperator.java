/*
 * Returns the larger of two Floats; ties and NaN comparisons yield the second argument.
 */
package hms.gui.results.animation;

import java.util.function.BiFunction;

class FloatMaxOperator implements BiFunction<Float,Float,Float> {
    @Override
    public Float apply(Float t, Float u) {
        return (t> u ? t : u);
    }
}
