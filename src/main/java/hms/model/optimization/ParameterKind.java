/*
 * Kinds of target that an optimization variable's value is applied to.
 */
package hms.model.optimization;

public enum ParameterKind {
    ELEMENT,
    PRECIP,
    SCALE_FACTOR, 
    SNOW,
    UNDEFINED;
}
