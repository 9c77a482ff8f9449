/*
 * Brackets a target between two inputs. A value below the target stores its input and value in the
 * upper pair when that input exceeds upperInput; any other value stores them in the lower pair
 * when its input is below lowerInput. above tells which side the value fell on.
 */
package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;

public class BoundUpdater {
	public static void updateBounds(double target, double value, double input,
			DoubleValue lowerInput, DoubleValue upperInput,
			DoubleValue lowerValue, DoubleValue upperValue,
			BooleanValue above) {
		if (value < target) {
			above.setValue(true);
			if (input > upperInput.getValue()) {
				upperValue.setValue(value);
				upperInput.setValue(input);
			}
		} else {
			above.setValue(false);
			if (input < lowerInput.getValue()) {
				lowerValue.setValue(value);
				lowerInput.setValue(input);
			}
		}
	}
}
