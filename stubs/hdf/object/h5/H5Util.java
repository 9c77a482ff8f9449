// Stand-in helper for hdf.object.h5 (outside library, not served): element-type mapping, array flattening and attribute/dataset transfers over Debian's libhdf5-java.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.Attribute;
import hdf.object.Datatype;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class H5Util {
    private static final long DEFAULT = HDF5Constants.H5P_DEFAULT;

    private H5Util() {
    }

    /** The innermost element class of a (possibly nested) array, or of a boxed value. */
    static Class<?> elementClass(Object data) {
        Class<?> c = data.getClass();
        while (c.isArray()) {
            c = c.getComponentType();
        }
        return c;
    }

    /** All elements of a (possibly nested) array, in row order. */
    static List<Object> flatten(Object data) {
        List<Object> out = new ArrayList<>();
        flattenInto(data, out);
        return out;
    }

    private static void flattenInto(Object data, List<Object> out) {
        if (data != null && data.getClass().isArray()) {
            int n = Array.getLength(data);
            for (int i = 0; i < n; i++) {
                flattenInto(Array.get(data, i), out);
            }
        } else {
            out.add(data);
        }
    }

    /** A new type id (to be closed) for a declared type; sizes left at -1 are taken from the data. */
    static long createType(Datatype type, Object data) {
        int size = type.getDatatypeSize();
        switch (type.getDatatypeClass()) {
            case Datatype.CLASS_INTEGER:
                return H5.H5Tcopy(size == 8 ? HDF5Constants.H5T_NATIVE_INT64 : size == 2 ? HDF5Constants.H5T_NATIVE_INT16
                        : size == 1 ? HDF5Constants.H5T_NATIVE_INT8 : HDF5Constants.H5T_NATIVE_INT32);
            case Datatype.CLASS_FLOAT:
                boolean dbl = size == 8 || (size <= 0 && data != null
                        && (elementClass(data) == double.class || elementClass(data) == Double.class));
                return H5.H5Tcopy(dbl ? HDF5Constants.H5T_NATIVE_DOUBLE : HDF5Constants.H5T_NATIVE_FLOAT);
            case Datatype.CLASS_STRING:
            case Datatype.CLASS_CHAR: {
                int len = size;
                if (data != null) {
                    for (Object o : flatten(data)) {
                        len = Math.max(len, o == null ? 1 : o.toString().getBytes(StandardCharsets.UTF_8).length + 1);
                    }
                }
                long tid = H5.H5Tcopy(HDF5Constants.H5T_C_S1);
                H5.H5Tset_size(tid, Math.max(len, 1));
                H5.H5Tset_strpad(tid, HDF5Constants.H5T_STR_NULLTERM);
                return tid;
            }
            default:
                throw new IllegalArgumentException("Unsupported datatype class " + type.getDatatypeClass());
        }
    }

    /** Encodes values into a byte buffer of the given type id (numbers or fixed-length strings). */
    static byte[] encode(long tid, List<Object> values) {
        int size = (int) H5.H5Tget_size(tid);
        ByteBuffer buf = ByteBuffer.allocate(size * values.size()).order(ByteOrder.nativeOrder());
        for (Object v : values) {
            putValue(buf, tid, size, v);
        }
        return buf.array();
    }

    static void putValue(ByteBuffer buf, long tid, int size, Object v) {
        int cls = H5.H5Tget_class(tid);
        int start = buf.position();
        if (cls == HDF5Constants.H5T_STRING) {
            byte[] b = v == null ? new byte[0] : v.toString().getBytes(StandardCharsets.UTF_8);
            buf.put(b, 0, Math.min(b.length, size - 1));
        } else {
            Number n = v instanceof Number ? (Number) v : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : 0;
            if (cls == HDF5Constants.H5T_FLOAT) {
                if (size == 8) {
                    buf.putDouble(n.doubleValue());
                } else {
                    buf.putFloat(n.floatValue());
                }
            } else if (size == 8) {
                buf.putLong(n.longValue());
            } else if (size == 2) {
                buf.putShort(n.shortValue());
            } else if (size == 1) {
                buf.put(n.byteValue());
            } else {
                buf.putInt(n.intValue());
            }
        }
        buf.position(start + size);
    }

    /** Decodes n values of the given class and size: int[], short[] (16-bit), long[], float[], double[] or String[]. */
    static Object decode(byte[] bytes, int cls, int size, int n) {
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
        if (cls == HDF5Constants.H5T_STRING) {
            String[] s = new String[n];
            for (int i = 0; i < n; i++) {
                int end = 0;
                while (end < size && bytes[i * size + end] != 0) {
                    end++;
                }
                s[i] = new String(bytes, i * size, end, StandardCharsets.UTF_8).trim();
            }
            return s;
        }
        if (cls == HDF5Constants.H5T_FLOAT) {
            if (size == 8) {
                double[] d = new double[n];
                buf.asDoubleBuffer().get(d);
                return d;
            }
            float[] f = new float[n];
            buf.asFloatBuffer().get(f);
            return f;
        }
        if (size == 8) {
            long[] l = new long[n];
            buf.asLongBuffer().get(l);
            return l;
        }
        if (size == 2) {
            short[] s = new short[n];
            buf.asShortBuffer().get(s);
            return s;
        }
        int[] v = new int[n];
        if (size == 4) {
            buf.asIntBuffer().get(v);
        } else {
            for (int i = 0; i < n; i++) {
                v[i] = bytes[i];
            }
        }
        return v;
    }

    /** The memory type id used to read or write a value of the given file type as Java arrays. */
    static long memoryType(long fileTid) {
        int cls = H5.H5Tget_class(fileTid);
        long size = H5.H5Tget_size(fileTid);
        if (cls == HDF5Constants.H5T_STRING) {
            return H5.H5Tcopy(fileTid);
        }
        if (cls == HDF5Constants.H5T_FLOAT) {
            return H5.H5Tcopy(size == 8 ? HDF5Constants.H5T_NATIVE_DOUBLE : HDF5Constants.H5T_NATIVE_FLOAT);
        }
        return H5.H5Tcopy(size == 8 ? HDF5Constants.H5T_NATIVE_INT64 : size == 2 ? HDF5Constants.H5T_NATIVE_INT16
                : size == 1 ? HDF5Constants.H5T_NATIVE_INT8 : HDF5Constants.H5T_NATIVE_INT32);
    }

    static int datatypeClass(int h5class) {
        if (h5class == HDF5Constants.H5T_FLOAT) {
            return Datatype.CLASS_FLOAT;
        }
        if (h5class == HDF5Constants.H5T_STRING) {
            return Datatype.CLASS_STRING;
        }
        if (h5class == HDF5Constants.H5T_COMPOUND) {
            return Datatype.CLASS_COMPOUND;
        }
        return Datatype.CLASS_INTEGER;
    }

    /** Reads the attribute open under aid. */
    public static Attribute readAttribute(long aid) {
        String name = H5.H5Aget_name(aid);
        long tid = H5.H5Aget_type(aid);
        long sid = H5.H5Aget_space(aid);
        try {
            int rank = H5.H5Sget_simple_extent_ndims(sid);
            long[] dims = new long[Math.max(rank, 1)];
            if (rank > 0) {
                H5.H5Sget_simple_extent_dims(sid, dims, null);
            } else {
                dims[0] = 1;
            }
            int n = (int) H5.H5Sget_simple_extent_npoints(sid);
            int cls = H5.H5Tget_class(tid);
            int size = (int) H5.H5Tget_size(tid);
            Object value;
            if (cls == HDF5Constants.H5T_STRING && H5.H5Tis_variable_str(tid)) {
                String[] s = new String[n];
                H5.H5Aread_VLStrings(aid, tid, s);
                value = s;
            } else {
                long mtid = memoryType(tid);
                try {
                    int msize = (int) H5.H5Tget_size(mtid);
                    byte[] bytes = new byte[msize * n];
                    H5.H5Aread(aid, mtid, bytes);
                    value = decode(bytes, cls, msize, n);
                } finally {
                    H5.H5Tclose(mtid);
                }
            }
            return new Attribute(name, new H5Datatype(datatypeClass(cls), size, Datatype.NATIVE, Datatype.NATIVE), dims,
                    value);
        } finally {
            H5.H5Sclose(sid);
            H5.H5Tclose(tid);
        }
    }

    /** Writes (replacing) an attribute on the object at fullName. */
    public static void writeAttribute(long fid, String fullName, Attribute attr) {
        Object value = attr.getValue();
        List<Object> values = value == null ? new ArrayList<>() : flatten(value);
        long[] dims = attr.getDataDims();
        if (dims == null || dims.length == 0) {
            dims = new long[] {values.size()};
        }
        long oid = H5.H5Oopen(fid, fullName, DEFAULT);
        try {
            if (H5.H5Aexists(oid, attr.getName())) {
                H5.H5Adelete(oid, attr.getName());
            }
            long tid = createType(attr.getType(), value);
            long sid = H5.H5Screate_simple(dims.length, dims, null);
            try {
                long aid = H5.H5Acreate(oid, attr.getName(), tid, sid, DEFAULT, DEFAULT);
                try {
                    H5.H5Awrite(aid, tid, encode(tid, values));
                } finally {
                    H5.H5Aclose(aid);
                }
            } finally {
                H5.H5Sclose(sid);
                H5.H5Tclose(tid);
            }
        } finally {
            H5.H5Oclose(oid);
        }
    }

    /** Reads a dataset, whole (start null) or the hyperslab start/stride/count, as a flat array. */
    static Object readDataset(long fid, String fullName, long[] start, long[] stride, long[] count) {
        long did = H5.H5Dopen(fid, fullName, DEFAULT);
        long tid = H5.H5Dget_type(did);
        long fsid = H5.H5Dget_space(did);
        long msid = HDF5Constants.H5S_ALL;
        try {
            int n = (int) H5.H5Sget_simple_extent_npoints(fsid);
            if (start != null) {
                H5.H5Sselect_hyperslab(fsid, HDF5Constants.H5S_SELECT_SET, start, stride, count, null);
                n = 1;
                for (long c : count) {
                    n *= (int) c;
                }
                msid = H5.H5Screate_simple(1, new long[] {n}, null);
            }
            int cls = H5.H5Tget_class(tid);
            if (cls == HDF5Constants.H5T_STRING && H5.H5Tis_variable_str(tid)) {
                String[] s = new String[n];
                H5.H5Dread_VLStrings(did, tid, msid, start != null ? fsid : HDF5Constants.H5S_ALL, DEFAULT, s);
                return s;
            }
            long mtid = memoryType(tid);
            try {
                int msize = (int) H5.H5Tget_size(mtid);
                byte[] bytes = new byte[msize * n];
                H5.H5Dread(did, mtid, msid, start != null ? fsid : HDF5Constants.H5S_ALL, DEFAULT, bytes);
                return decode(bytes, cls, msize, n);
            } finally {
                H5.H5Tclose(mtid);
            }
        } finally {
            if (msid != HDF5Constants.H5S_ALL) {
                H5.H5Sclose(msid);
            }
            H5.H5Sclose(fsid);
            H5.H5Tclose(tid);
            H5.H5Dclose(did);
        }
    }

    /** Writes values (any nesting of arrays) to a dataset, whole (start null) or into a hyperslab. */
    static void writeDataset(long fid, String fullName, Object data, long[] start, long[] stride, long[] count) {
        List<Object> values = flatten(data);
        long did = H5.H5Dopen(fid, fullName, DEFAULT);
        long tid = H5.H5Dget_type(did);
        long fsid = H5.H5Dget_space(did);
        long msid = HDF5Constants.H5S_ALL;
        try {
            if (start != null) {
                H5.H5Sselect_hyperslab(fsid, HDF5Constants.H5S_SELECT_SET, start, stride, count, null);
                msid = H5.H5Screate_simple(1, new long[] {values.size()}, null);
            }
            long mtid = memoryType(tid);
            try {
                H5.H5Dwrite(did, mtid, msid, start != null ? fsid : HDF5Constants.H5S_ALL, DEFAULT, encode(mtid, values));
            } finally {
                H5.H5Tclose(mtid);
            }
        } finally {
            if (msid != HDF5Constants.H5S_ALL) {
                H5.H5Sclose(msid);
            }
            H5.H5Sclose(fsid);
            H5.H5Tclose(tid);
            H5.H5Dclose(did);
        }
    }

    /** Creates a dataset of type tid, chunked (and deflated when gzip > 0) when chunks are given or a dimension may grow. */
    static void createDataset(long fid, String fullName, long tid, long[] dims, long[] maxdims, long[] chunks, int gzip) {
        long plist = H5.H5Pcreate(HDF5Constants.H5P_DATASET_CREATE);
        long sid = H5.H5Screate_simple(dims.length, dims, maxdims);
        try {
            boolean growable = false;
            if (maxdims != null) {
                for (int i = 0; i < maxdims.length; i++) {
                    growable |= maxdims[i] != dims[i];
                }
            }
            if (chunks == null && growable) {
                chunks = dims.clone();
            }
            if (chunks != null) {
                long[] c = chunks.clone();
                for (int i = 0; i < c.length; i++) {
                    c[i] = Math.max(c[i], 1L);
                }
                H5.H5Pset_chunk(plist, c.length, c);
                if (gzip > 0) {
                    H5.H5Pset_deflate(plist, gzip);
                }
            }
            long did = H5.H5Dcreate(fid, fullName, tid, sid, DEFAULT, plist, DEFAULT);
            H5.H5Dclose(did);
        } finally {
            H5.H5Sclose(sid);
            H5.H5Pclose(plist);
        }
    }

    static String childPath(hdf.object.Group parent, String name) {
        String p = parent == null ? "/" : parent.getFullName();
        return p.endsWith("/") ? p + name : p + "/" + name;
    }
}
