// Stand-in for hdf.object.HObject (outside library, not served): an object (group or dataset) inside an HDF5 file, backed by libhdf5-java.
package hdf.object;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.h5.H5Util;

import java.util.ArrayList;
import java.util.List;

public abstract class HObject implements DataFormat {
    public static final String SEPARATOR = "/";

    protected final FileFormat fileFormat;
    protected final String name;
    protected final String path;

    /** fullName is the absolute path in the file, "/" for the root group. */
    protected HObject(FileFormat fileFormat, String fullName) {
        this.fileFormat = fileFormat;
        if (fullName.equals(SEPARATOR)) {
            this.name = SEPARATOR;
            this.path = null;
        } else {
            int i = fullName.lastIndexOf('/');
            this.name = fullName.substring(i + 1);
            this.path = fullName.substring(0, i + 1);
        }
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getFullName() {
        return path == null ? SEPARATOR : path + name;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    /** Makes sure the owning file is open; returns -1 when it cannot be. */
    public int open() {
        // This stub returns 0 on success, whereas the HDF Java library's open returns the
        // identifier of the opened object.
        return fileFormat.getFID() >= 0 || fileFormat.open() >= 0 ? 0 : -1;
    }

    /**
     * Empty in this stub; the library's close releases the identifier it is given.
     */
    public void close(int id) {
        // objects are opened per call; nothing is held between calls
    }

    @Override
    public List<Attribute> getMetadata() {
        List<Attribute> result = new ArrayList<>();
        long oid = H5.H5Oopen(fileFormat.getFID(), getFullName(), HDF5Constants.H5P_DEFAULT);
        try {
            long n = H5.H5Oget_info(oid).num_attrs;
            for (int i = 0; i < n; i++) {
                long aid = H5.H5Aopen_by_idx(oid, ".", HDF5Constants.H5_INDEX_NAME, HDF5Constants.H5_ITER_INC, i,
                        HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);
                try {
                    result.add(H5Util.readAttribute(aid));
                } finally {
                    H5.H5Aclose(aid);
                }
            }
        } finally {
            H5.H5Oclose(oid);
        }
        return result;
    }

    @Override
    public void writeMetadata(Object info) {
        fileFormat.writeAttribute(this, (Attribute) info, true);
    }

    @Override
    public void removeMetadata(Object info) {
        long oid = H5.H5Oopen(fileFormat.getFID(), getFullName(), HDF5Constants.H5P_DEFAULT);
        try {
            H5.H5Adelete(oid, ((Attribute) info).getName());
        } finally {
            H5.H5Oclose(oid);
        }
    }

    @Override
    public boolean hasAttribute() {
        long oid = H5.H5Oopen(fileFormat.getFID(), getFullName(), HDF5Constants.H5P_DEFAULT);
        try {
            return H5.H5Oget_info(oid).num_attrs > 0;
        } finally {
            H5.H5Oclose(oid);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
