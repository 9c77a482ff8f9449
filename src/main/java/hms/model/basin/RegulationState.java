/*
 * Three regulation states, with UNKNOWN beside the two definite values.
 */
package hms.model.basin;

public enum RegulationState {
    REGULATED, UNREGULATED, UNKNOWN;
}
