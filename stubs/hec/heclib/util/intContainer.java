// Stand-in for hec.heclib.util.intContainer (outside library, not served): a mutable holder of one int, used as an out-parameter.
package hec.heclib.util;

public class intContainer {

    public int value;

    public intContainer() {
    }

    public intContainer(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
