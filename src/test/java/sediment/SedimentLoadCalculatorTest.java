package sediment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SedimentLoadCalculatorTest {

	// relativeFactor = exp(-(1 - a/d) * (w * k / l)), clamped to 0..1; the unit conversions cancel
	// in a/d and w/l. a = 1, d = 4, w = 2, l = 3, k = 1.5: exp(-0.75 * 1.0) = 0.4723665527.
	@Test
	void relativeFactorFollowsTheFormula() {
		assertEquals(0.4723665527, SedimentLoadCalculator.relativeFactor(1.0, 4.0, 3.0, 2.0, 1.5), 1e-9);
		// a > d gives a ratio above 1, clamped to 1
		assertEquals(1.0, SedimentLoadCalculator.relativeFactor(3.0, 1.0, 3.0, 2.0, 1.5), 0.0);
	}
}
