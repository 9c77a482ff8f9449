// Stand-in for hdf.object.Dataset (outside library, not served): an HDF5 dataset with a row/column selection, read and written through libhdf5-java.
package hdf.object;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;

public abstract class Dataset extends HObject {
    protected long[] dims;
    protected long[] startDims;
    protected long[] selectedDims;
    protected long[] stride;

    protected Dataset(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    /** Reads the shape and selects the whole dataset. */
    public void init() {
        long did = H5.H5Dopen(fileFormat.getFID(), getFullName(), HDF5Constants.H5P_DEFAULT);
        try {
            long sid = H5.H5Dget_space(did);
            try {
                int rank = H5.H5Sget_simple_extent_ndims(sid);
                dims = new long[rank];
                H5.H5Sget_simple_extent_dims(sid, dims, null);
            } finally {
                H5.H5Sclose(sid);
            }
        } finally {
            H5.H5Dclose(did);
        }
        startDims = new long[dims.length];
        // Selects every element of every dimension here, while the library's dataset init selects
        // only one two-dimensional slice, of size 1 in each further dimension, when the rank is
        // above two.
        selectedDims = dims.clone();
        stride = new long[dims.length];
        java.util.Arrays.fill(stride, 1L);
    }

    public long[] getDims() {
        if (dims == null) {
            init();
        }
        return dims;
    }

    public long[] getStartDims() {
        if (dims == null) {
            init();
        }
        return startDims;
    }

    public long[] getSelectedDims() {
        if (dims == null) {
            init();
        }
        return selectedDims;
    }

    public long[] getStride() {
        if (dims == null) {
            init();
        }
        return stride;
    }

    public abstract Object read();

    public abstract void write(Object buf);
}
