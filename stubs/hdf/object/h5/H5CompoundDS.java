// Stand-in for hdf.object.h5.H5CompoundDS (outside library, not served): an HDF5 table dataset read column by column through libhdf5-java.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.CompoundDS;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class H5CompoundDS extends CompoundDS {
    private static final long DEFAULT = HDF5Constants.H5P_DEFAULT;

    public H5CompoundDS(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    /**
     * Creates a table of dims[0] rows; member i is named memberNames[i], typed memberTypes[i] and its
     * values are the i-th array of data (a List of one array per member).
     */
    public static void create(String name, Group pgroup, long[] dims, long[] maxdims, long[] chunks, int gzip,
            String[] memberNames, Datatype[] memberTypes, int[] memberRanks, long[][] memberDims, Object data) {
        // This stub returns nothing, unlike the library's create, which returns the new Dataset.
        // It also ignores memberRanks and memberDims, so each member holds a single value per row.
        FileFormat file = pgroup.getFileFormat();
        List<?> columns = (List<?>) data;
        int n = memberNames.length;
        long[] tids = new long[n];
        int[] sizes = new int[n];
        int total = 0;
        for (int i = 0; i < n; i++) {
            tids[i] = H5Util.createType(memberTypes[i], columns == null ? null : columns.get(i));
            sizes[i] = (int) H5.H5Tget_size(tids[i]);
            total += sizes[i];
        }
        long ctid = H5.H5Tcreate(HDF5Constants.H5T_COMPOUND, total);
        try {
            int offset = 0;
            for (int i = 0; i < n; i++) {
                H5.H5Tinsert(ctid, memberNames[i], offset, tids[i]);
                offset += sizes[i];
            }
            String full = H5Util.childPath(pgroup, name);
            H5Util.createDataset(file.getFID(), full, ctid, dims, maxdims, chunks, gzip);
            if (columns != null) {
                int rows = (int) dims[0];
                List<List<Object>> cols = new ArrayList<>();
                for (Object c : columns) {
                    cols.add(H5Util.flatten(c));
                }
                ByteBuffer buf = ByteBuffer.allocate(total * rows).order(ByteOrder.nativeOrder());
                for (int r = 0; r < rows; r++) {
                    for (int i = 0; i < n; i++) {
                        List<Object> col = cols.get(i);
                        H5Util.putValue(buf, tids[i], sizes[i], r < col.size() ? col.get(r) : null);
                    }
                }
                long did = H5.H5Dopen(file.getFID(), full, DEFAULT);
                try {
                    H5.H5Dwrite(did, ctid, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, DEFAULT, buf.array());
                } finally {
                    H5.H5Dclose(did);
                }
            }
        } finally {
            H5.H5Tclose(ctid);
            for (long t : tids) {
                H5.H5Tclose(t);
            }
        }
    }

    @Override
    public String[] getMemberNames() {
        long did = H5.H5Dopen(fileFormat.getFID(), getFullName(), DEFAULT);
        long tid = H5.H5Dget_type(did);
        try {
            String[] names = new String[H5.H5Tget_nmembers(tid)];
            for (int i = 0; i < names.length; i++) {
                names[i] = H5.H5Tget_member_name(tid, i);
            }
            return names;
        } finally {
            H5.H5Tclose(tid);
            H5.H5Dclose(did);
        }
    }

    /** One array per member (String[], int[], long[], float[] or double[]), each with a value per row. */
    @Override
    public Object read() {
        // Every row is read through H5S_ALL whatever the start and selected dimensions are,
        // whereas the library reads only the selected subset.
        List<Object> columns = new ArrayList<>();
        long did = H5.H5Dopen(fileFormat.getFID(), getFullName(), DEFAULT);
        long tid = H5.H5Dget_type(did);
        long sid = H5.H5Dget_space(did);
        try {
            int rows = (int) H5.H5Sget_simple_extent_npoints(sid);
            int members = H5.H5Tget_nmembers(tid);
            for (int i = 0; i < members; i++) {
                long mft = H5.H5Tget_member_type(tid, i);
                long mtid = H5Util.memoryType(mft);
                try {
                    int cls = H5.H5Tget_class(mft);
                    int msize = (int) H5.H5Tget_size(mtid);
                    long one = H5.H5Tcreate(HDF5Constants.H5T_COMPOUND, msize);
                    try {
                        H5.H5Tinsert(one, H5.H5Tget_member_name(tid, i), 0, mtid);
                        byte[] bytes = new byte[msize * rows];
                        H5.H5Dread(did, one, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, DEFAULT, bytes);
                        columns.add(H5Util.decode(bytes, cls, msize, rows));
                    } finally {
                        H5.H5Tclose(one);
                    }
                } finally {
                    H5.H5Tclose(mtid);
                    H5.H5Tclose(mft);
                }
            }
        } finally {
            H5.H5Sclose(sid);
            H5.H5Tclose(tid);
            H5.H5Dclose(did);
        }
        return columns;
    }

    @Override
    public void write(Object buf) {
        // Always throws in this stub; the library's write stores the given member data in the
        // dataset.
        throw new UnsupportedOperationException("Table datasets are written whole by create()");
    }
}
