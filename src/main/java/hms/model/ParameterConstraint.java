package hms.model;

/**
 * A limit an element places on the values of one of its model parameters, beyond the
 * parameter's own range.
 */
public interface ParameterConstraint {
}
