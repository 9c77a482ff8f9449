// Stand-in for hec.heclib.util.stringContainer (outside library, not served): a mutable holder of one String, used as an out-parameter.
package hec.heclib.util;

public class stringContainer {

    public String string;

    public stringContainer() {
    }

    public stringContainer(String string) {
        this.string = string;
    }

    @Override
    public String toString() {
        return string;
    }
}
