package hms.model.basin;

/**
 * Primitive double to double mapping, with no boxing.
 */
public interface DoubleFunction {
  /**
   * Maps the given value to a computed value.
   */
  public double apply(double val);
}
