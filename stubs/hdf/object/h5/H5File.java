// Stand-in for hdf.object.h5.H5File (outside library, not served): an HDF5 file opened, searched and written through Debian's libhdf5-java.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.Attribute;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;

import java.io.File;

public class H5File extends FileFormat {
    private static final long DEFAULT = HDF5Constants.H5P_DEFAULT;
    private final int access;
    private long fid = -1;

    public H5File() {
        this("", READ);
    }

    public H5File(String fileName) {
        this(fileName, WRITE);
    }

    public H5File(String fileName, int access) {
        super(fileName);
        this.access = access;
    }

    @Override
    public FileFormat createInstance(String filename, int access) {
        return new H5File(filename, access);
    }

    @Override
    public FileFormat createFile(String filename, int createFlag) {
        if (createFlag != FILE_CREATE_OPEN || !new File(filename).exists()) {
            long id = H5.H5Fcreate(filename, HDF5Constants.H5F_ACC_TRUNC, DEFAULT, DEFAULT);
            H5.H5Fclose(id);
        }
        return new H5File(filename, WRITE);
    }

    @Override
    public int open() {
        if (fid < 0) {
            fid = H5.H5Fopen(getPath(), access == READ ? HDF5Constants.H5F_ACC_RDONLY : HDF5Constants.H5F_ACC_RDWR, DEFAULT);
        }
        return fid >= 0 ? 0 : -1;
    }

    @Override
    public void close() {
        if (fid >= 0) {
            H5.H5Fclose(fid);
            fid = -1;
        }
    }

    @Override
    public long getFID() {
        // Opens the file on first use, whereas the library's getFID just returns the stored
        // identifier, which stays negative while the file is closed.
        if (fid < 0) {
            open();
        }
        return fid;
    }

    @Override
    public HObject get(String path) {
        String p = path.trim().replaceAll("/+", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        long id = getFID();
        if (p.equals("/")) {
            return new Group(this, "/");
        }
        StringBuilder sb = new StringBuilder();
        for (String part : p.substring(1).split("/")) {
            sb.append('/').append(part);
            if (!H5.H5Lexists(id, sb.toString(), DEFAULT)) {
                return null;
            }
        }
        int type = H5.H5Oget_info_by_name(id, p, DEFAULT).type;
        if (type == HDF5Constants.H5O_TYPE_GROUP) {
            return new Group(this, p);
        }
        if (type != HDF5Constants.H5O_TYPE_DATASET) {
            return null;
        }
        long did = H5.H5Dopen(id, p, DEFAULT);
        long tid = H5.H5Dget_type(did);
        try {
            return H5.H5Tget_class(tid) == HDF5Constants.H5T_COMPOUND ? new H5CompoundDS(this, p) : new H5ScalarDS(this, p);
        } finally {
            H5.H5Tclose(tid);
            H5.H5Dclose(did);
        }
    }

    @Override
    public Group createGroup(String name, Group parent) {
        String full = H5Util.childPath(parent, name);
        long gid = H5.H5Gcreate(getFID(), full, DEFAULT, DEFAULT, DEFAULT);
        H5.H5Gclose(gid);
        return new Group(this, full);
    }

    @Override
    public void delete(HObject obj) {
        H5.H5Ldelete(getFID(), obj.getFullName(), DEFAULT);
    }

    @Override
    public void writeAttribute(HObject obj, Attribute attr, boolean attrExisted) {
        // attrExisted is ignored here; the library uses it to choose between creating the
        // attribute and writing to the existing one.
        H5Util.writeAttribute(getFID(), obj.getFullName(), attr);
    }

    @Override
    public Dataset createScalarDS(String name, Group parent, Datatype type, long[] dims, long[] maxdims, long[] chunks,
            int gzip, Object data) {
        if (parent == null) {
            parent = (Group) get("/");
        }
        return H5ScalarDS.create(name, parent, type, dims, maxdims, chunks, gzip, data);
    }
}
