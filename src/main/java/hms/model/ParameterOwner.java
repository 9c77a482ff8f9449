/*
 * Declares a single operation that turns a model parameter into a parameter owner.
 */
package hms.model;

public interface ParameterOwner
{
    ParameterOwner transform(ModelParameter mp);
}
