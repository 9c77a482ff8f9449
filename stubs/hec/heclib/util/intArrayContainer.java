// Stand-in for hec.heclib.util.intArrayContainer (outside library, not served): a mutable holder of an int array and its length, used as an out-parameter.
package hec.heclib.util;

public class intArrayContainer {

    public int[] array;
    public int length;

    public intArrayContainer() {
    }
}
