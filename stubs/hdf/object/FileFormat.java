// Stand-in for hdf.object.FileFormat (outside library, not served): an open HDF5 file; the work is done by hdf.object.h5.H5File over libhdf5-java.
package hdf.object;

import java.io.File;

public abstract class FileFormat extends File {
    public static final String FILE_TYPE_HDF5 = "HDF5";
    /** Open an existing file read-only. */
    public static final int READ = 0;
    /** Open an existing file for reading and writing. */
    public static final int WRITE = 2;
    /** createFile keeps an existing file; any other create flag starts an empty one. */
    public static final int FILE_CREATE_OPEN = 20;

    protected FileFormat(String pathname) {
        super(pathname);
    }

    /** The format for a type name; only "HDF5" is known. */
    public static FileFormat getFileFormat(String type) {
        if (FILE_TYPE_HDF5.equalsIgnoreCase(type)) {
            return new hdf.object.h5.H5File();
        }
        return null;
    }

    public abstract FileFormat createInstance(String filename, int access);

    /** Creates the file (kept as it is when it exists and the flag is FILE_CREATE_OPEN) and returns it unopened, for writing. */
    public abstract FileFormat createFile(String filename, int createFlag);

    /** Opens the file; returns -1 when it cannot be opened. */
    public abstract int open();

    public abstract void close();

    public abstract long getFID();

    /** The object at a path (absolute, or relative to the root), or null when there is none. */
    public abstract HObject get(String path);

    public abstract Group createGroup(String name, Group parent);

    public abstract void delete(HObject obj);

    public abstract void writeAttribute(HObject obj, Attribute attr, boolean attrExisted);

    public abstract Dataset createScalarDS(String name, Group parent, Datatype type, long[] dims, long[] maxdims,
            long[] chunks, int gzip, Object data);
}
