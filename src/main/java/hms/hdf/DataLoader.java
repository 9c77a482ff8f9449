/*
 * Wraps one HDF5 file as a lazily opened resource. Each public operation runs inside withLock,
 * which opens the file if needed, runs the action, and closes the file again unless keepOpen was
 * set. The loader looks up or creates groups and datasets and returns GroupHandle and
 * ResultsReader objects that share its file, this loader and its keepOpen flag, so their accesses
 * lock on the same file path. A failure inside an action is logged by LazyResource and becomes a
 * null result, except in deleteObject, which rethrows a failed removal.
 */
package hms.hdf;

import hdf.hdf5lib.exceptions.HDF5Exception;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.h5.H5Datatype;
import hdf.object.h5.H5File;

import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * class to handle lazy loaded and parallel access to same hdf file.
 */
public class DataLoader extends LazyResource {
    private static final Logger logger = Logger.getLogger(DataLoader.class.getName());

    /**
     * The name passed up, "file: " plus the file name, appears only in log messages; the file is
     * opened later through openHandle.
     */
    public DataLoader(String fileName, boolean keepOpen) {
        super("file: "+fileName, new H5File(fileName), keepOpen);
    }

    @Override
    int openHandle() throws DataAccessException {
        try {
            // Creates the file when it does not exist on disk and then opens it. The returned id
            // becomes LazyResource's openId. Any exception, including one from creation, is
            // wrapped, and LazyResource.open logs it and marks the file closed.
            if (!Paths.get(getFile().getAbsolutePath()).toFile().exists())
                getFile().createFile(getFile().getAbsolutePath(), FileFormat.FILE_CREATE_OPEN);
            return getFile().open();
        } catch (Exception e1) {
            throw new DataAccessException(e1);
        }
    }

    @Override
    void closeHandle(int handle) throws DataAccessException {
        try {
            // The handle argument is not used; the whole file is closed.
            getFile().close();
        } catch (HDF5Exception e2) {
            throw new DataAccessException("Unable to close file: " + getFile().getAbsolutePath());
        }
    }

    /**
     * Looks the group up by its full path under the parent, which is the root when parent is null:
     * name run1 with no parent gives /run1. The group is created only when the lookup found
     * nothing or failed. Returns null when both fail.
     */
    public synchronized GroupHandle getOrCreateGroup(String name, GroupHandle parent) {
        return withLock(() -> {
            GroupHandle result = null;
            Group group = null;
            Group ancestor = resolveGroup(parent);
            String path;
            if (parent == null) {
                path = "/"+name;
            } else {
                path = ancestor.getFullName()+"/"+name;
            }
            try {
                // A lookup error is only logged, including the ClassCastException raised when the
                // object at that path is not a group; creation is tried next.
                group = (Group) getFile().get(path);
            } catch (Exception e6) {
                logger.log(Level.SEVERE, e6, () -> "Unable to retrieve object: " + name);
            }
            if (group == null) {
                try {
                    group = getFile().createGroup(name, ancestor);
                } catch (Exception e6) {
                    logger.log(Level.SEVERE, e6, () -> "Unable to create object: " + name);
                }
            }
            if (group != null) {
                result = new GroupHandle(group, getFile(), this, keepOpen);
            }
            return result;
        });
    }

    /**
     * Replaces any existing object of that name under the parent with a dim0 by dim1 dataset of
     * 4-byte little-endian integers. No chunk sizes are given for it.
     */
    public synchronized ResultsReader createScalarDataset(String name, long dim0, long dim1, GroupHandle parent) {
        return withLock(() -> {
            Group ancestor = resolveGroup(parent);
            removeObject(name, ancestor);
            try {
                Dataset dataset = getFile().createScalarDS(name, ancestor,
                            new H5Datatype(Datatype.CLASS_INTEGER, 4, Datatype.ORDER_LE, Datatype.NATIVE), new long[] {dim0, dim1}, null, null, 0, null);
                return new ResultsReader(dataset, getFile(), this, keepOpen);
            } catch (Exception e) {
                throw new DataAccessException(e);
            }
        });
    }

    public synchronized ResultsReader createDataset(String name, long dim0, long dim1, GroupHandle parent, int chunks) {
        // Uses the same creation path as integer datasets, but the elements are 4-byte floats and
        // the dataset is chunked.
        return createTypedDataset(name, dim0, dim1, parent, chunks, Float.BYTES);
    }

    private ResultsReader createTypedDataset(String name, long dim0, long dim1, GroupHandle parent, int chunksize, int numberOfBytes) {
        return withLock(() -> {
            try {
                Group ancestor = resolveGroup(parent);
                removeObject(name, ancestor);
                // Chunk rows are capped at dim0, and each chunk spans all dim1 columns. For
                // example, chunksize 1000 with dim0 240 and dim1 3 gives chunks of 240 by 3.
                int cols = chunksize;
                if (chunksize > dim0) {
                    cols = (int) dim0;
                }
                Dataset dataset2 = getFile().createScalarDS(name, ancestor,
                        new H5Datatype(Datatype.CLASS_FLOAT, numberOfBytes, Datatype.ORDER_LE, Datatype.NATIVE),
                        new long[] { dim0, dim1 }, null, new long[] { cols, dim1 }, 0, null);
                return new ResultsReader(dataset2, getFile(), this, keepOpen);
            } catch (Exception e1) {
                throw new DataAccessException(e1);
            }
        });
    }

    /**
     * Gives the root group when parent is null and the parent's own group otherwise; it needs the
     * file to be open, so callers use it inside withLock.
     */
    private Group resolveGroup(GroupHandle parent) throws DataAccessException {
        Group ancestor;
        if (parent == null) {
            try {
                ancestor = (Group) getFile().get("/");
            } catch (Exception e2) {
                throw new DataAccessException(e2);
            }
        } else {
            ancestor = parent.getObject();
        }
        return ancestor;
    }

    /**
     * The name is a full path inside the file. Returns null when nothing is there or the object is
     * not a dataset.
     */
    public synchronized ResultsReader getDataset(String name) {
        return withLock(() -> {
            try {
                HObject object = getFile().get(name);
                if (!(object instanceof Dataset)) {
                    return null;
                }
                return new ResultsReader((Dataset) object, getFile(), this, keepOpen);
            } catch (Exception e3) {
                throw new DataAccessException(e3);
            }
        });
    }

    /**
     * Deletes parent/name when it exists and does nothing otherwise. It uses the file directly, so
     * it is called only from actions already running under withLock.
     */
    private void removeObject(String name, Group parent) throws DataAccessException {
        try {
            HObject o = getFile().get(parent.getFullName()+"/"+name);
            if (o != null) {
                getFile().delete(o);
            }
        } catch (Exception e1) {
            throw new DataAccessException(e1);
        }
    }

    public synchronized void deleteObject(String name, GroupHandle parent) throws DataAccessException {
        // withLock logs and swallows exceptions thrown by the action, so the failure is caught
        // inside the action, kept in this one-element array and rethrown after the lock is
        // released.
        DataAccessException[] failure = new DataAccessException[1];
        withLock(() -> {
            try {
                removeObject(name, resolveGroup(parent));
            } catch (DataAccessException e) {
                failure[0] = e;
            }
            return null;
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Runs the read with the file held open and locked, as the other accesses of the file do. */
    public <T> T load(ThrowingSupplier<T> action) {
        return withLock(action);
    }

    /** The dataset at that full path, or null when there is none. */
    public ResultsReader open(String path) {
        return getDataset(path);
    }

    public void closeFile() {
        // Closes the file even when keepOpen is set; the next withLock reopens it because close
        // resets openId.
        close();
    }
}
