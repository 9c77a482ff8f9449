// Stand-in for hdf.object.h5.H5ScalarDS (outside library, not served): a plain HDF5 dataset read and written through libhdf5-java.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.ScalarDS;

public class H5ScalarDS extends ScalarDS {

    public H5ScalarDS(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    /** Creates name under pgroup with the given shape (maxdims -1 = unlimited) and writes data when given. */
    public static Dataset create(String name, Group pgroup, Datatype type, long[] dims, long[] maxdims, long[] chunks,
            int gzip, Object data) {
        FileFormat file = pgroup.getFileFormat();
        String full = H5Util.childPath(pgroup, name);
        long tid = H5Util.createType(type, data);
        try {
            H5Util.createDataset(file.getFID(), full, tid, dims, maxdims, chunks, gzip);
        } finally {
            H5.H5Tclose(tid);
        }
        H5ScalarDS ds = new H5ScalarDS(file, full);
        if (data != null) {
            ds.write(data);
        }
        return ds;
    }

    /**
     * With no start set this reads the whole dataset as one flat array and throws no checked
     * exception, whereas HDF-Java's H5ScalarDS.read() declares Exception and reads the current
     * selection.
     */
    @Override
    public Object read() {
        if (startDims == null) {
            return H5Util.readDataset(fileFormat.getFID(), getFullName(), null, null, null);
        }
        return H5Util.readDataset(fileFormat.getFID(), getFullName(), startDims, stride, selectedDims);
    }

    @Override
    public void write(Object buf) {
        if (startDims == null) {
            H5Util.writeDataset(fileFormat.getFID(), getFullName(), buf, null, null, null);
        } else {
            H5Util.writeDataset(fileFormat.getFID(), getFullName(), buf, startDims, stride, selectedDims);
        }
    }
}
