/*
 * Callback that sets or clears a float value at an index.
 */
package hms.model.met.interpolation;

public interface ValueListener {
    void setValue(int index, float value);

    void clearAt(int index);
}
