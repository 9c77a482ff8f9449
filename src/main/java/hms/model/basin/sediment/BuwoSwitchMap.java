/*
 * Builds a table from BuildUpWashOffParameter ordinal to a case number. Ten constants get 1 to 10
 * in declaration order, passing over INITIAL_SOLIDS; INITIAL_SOLIDS, GRADATION_CURVE and UNDEFINED
 * keep the array default 0.
 */
package hms.model.basin.sediment;

class BuwoSwitchMap {
  /**
   * Indexed by ordinal, so its length follows the enum. For example, CURB_DENSITY (ordinal 1) maps
   * to 2. These numbers are not getIndex values: INITIAL_TIME is 4 here but 3 there.
   */
  static final int[] PARAMETER_CASES = new int[BuildUpWashOffParameter.values().length];

  static {
    // Each assignment is guarded on its own, so a constant absent at run time (NoSuchFieldError)
    // leaves only its slot at 0 and the other assignments still run.
    try {
      PARAMETER_CASES[BuildUpWashOffParameter.CONCENTRATION_EXPONENT.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      PARAMETER_CASES[BuildUpWashOffParameter.CURB_DENSITY.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      PARAMETER_CASES[BuildUpWashOffParameter.HALF_BUILD_UP_TIME.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      PARAMETER_CASES[BuildUpWashOffParameter.INITIAL_TIME.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      PARAMETER_CASES[BuildUpWashOffParameter.MAXIMUM_SOLIDS.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      PARAMETER_CASES[BuildUpWashOffParameter.PERCENT_OF_DIRECT_RUNOFF.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      PARAMETER_CASES[BuildUpWashOffParameter.SWEEP_EFFICIENCY.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
    try {
      PARAMETER_CASES[BuildUpWashOffParameter.SWEEP_INTERVAL.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }
    try {
      PARAMETER_CASES[BuildUpWashOffParameter.SWEEP_PERCENT.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }
    try {
      PARAMETER_CASES[BuildUpWashOffParameter.WASH_OFF_COEFFICIENT.ordinal()] = 10;
    } catch (NoSuchFieldError e) {
    }
  }
}
