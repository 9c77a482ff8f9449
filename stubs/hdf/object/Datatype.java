// Stand-in for hdf.object.Datatype (outside library, not served): an HDF5 element type (class, size, order, sign).
package hdf.object;

public class Datatype {
    public static final int NATIVE = -1;
    public static final int CLASS_INTEGER = 0;
    public static final int CLASS_FLOAT = 1;
    public static final int CLASS_CHAR = 2;
    public static final int CLASS_STRING = 3;
    public static final int CLASS_COMPOUND = 6;
    public static final int ORDER_LE = 0;
    public static final int ORDER_BE = 1;
    public static final int SIGN_NONE = 0;
    public static final int SIGN_2 = 1;

    protected int datatypeClass;
    protected int datatypeSize;
    protected int datatypeOrder;
    protected int datatypeSign;

    public Datatype(int tclass, int tsize, int torder, int tsign) {
        this.datatypeClass = tclass;
        this.datatypeSize = tsize;
        this.datatypeOrder = torder;
        this.datatypeSign = tsign;
    }

    public int getDatatypeClass() {
        return datatypeClass;
    }

    public int getDatatypeSize() {
        return datatypeSize;
    }
}
