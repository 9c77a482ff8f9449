// Stand-in for hdf.object.Attribute (outside library, not served): a named attribute value of an HDF5 object.
package hdf.object;

public class Attribute {
    private final String name;
    private final Datatype type;
    private final long[] dims;
    private Object value;

    public Attribute(String name, Datatype type, long[] dims) {
        this(name, type, dims, null);
    }

    public Attribute(String name, Datatype type, long[] dims, Object value) {
        this.name = name;
        this.type = type;
        this.dims = dims;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Datatype getType() {
        return type;
    }

    public long[] getDataDims() {
        return dims;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name;
    }
}
