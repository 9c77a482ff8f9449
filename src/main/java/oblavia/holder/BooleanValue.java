/*
 * Mutable boolean box letting a called method hand back a result.
 */
package oblavia.holder;

public class BooleanValue {
    private boolean value;
    public BooleanValue(boolean v) { value = v; }
    public void setValue(boolean v) { value = v; }
    public boolean getValue() { return value; }
}
