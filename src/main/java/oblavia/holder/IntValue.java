/*
 * Mutable int box letting a called method hand back a result.
 */
package oblavia.holder;

public class IntValue {
    private int value;
    public IntValue(int v) { value = v; }
    public void setValue(int v) { value = v; }
    public int getValue() { return value; }
}
