/*
 * Base for HDF5 resources opened on demand, where openId holds the open handle and -1 means
 * closed. perform opens the resource when needed, runs the action, and closes the resource
 * afterwards unless keepOpen is set. withLock serializes this on the interned absolute file path,
 * so every resource over the same file shares one monitor. Subclasses supply openHandle and
 * closeHandle.
 */
package hms.hdf;

import hdf.object.Attribute;
import hdf.object.Datatype;
import hdf.object.HObject;
import hdf.object.h5.H5Datatype;
import hdf.object.h5.H5File;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LazyResource {
    private static final Logger logger = Logger.getLogger(LazyResource.class.getName());

    /**
     * -1 is the closed marker checked by isOpen; if openHandle itself returns -1, that counts as a
     * failure to open.
     */
    private int openId = -1;
    private final String name;
    private final String path;
    private final H5File file;
    boolean keepOpen = false;

    LazyResource(String name, H5File file, boolean keepOpen) {
        this.file = file;
        // Interning makes equal paths the same String object, so synchronized(path) excludes other
        // instances over the same file too.
        this.path = file.getAbsolutePath().intern();
        this.name = name;
        this.keepOpen = keepOpen;
    }

    H5File getFile() {
        return file;
    }

    abstract int openHandle() throws DataAccessException;
    abstract void closeHandle(int handle) throws DataAccessException;

    int open() {
        try {
            if (!isOpen()) {
               openId = openHandle();
               if (!isOpen()) {
                   logger.log(Level.SEVERE, "Unable to open {0}", new String[]{name});
               }
            }
        } catch (DataAccessException c1) {
            logger.log(Level.SEVERE, "Unable to open "+name);
            openId = -1;
        }
        return openId;
    }

    private boolean isOpen() {
        return (openId != -1);
    }

    void close() {
        try {
            closeHandle(openId);
            // openId is reset only when closeHandle succeeds; after a failed close the resource is
            // still treated as open.
            openId = -1;
        } catch (DataAccessException c1) {
            logger.log(Level.SEVERE, "Unable to close "+name);
        }
    }

    static Attribute createAttribute(HObject object, String name, String value) throws Exception {
        Datatype strType = new H5Datatype(Datatype.CLASS_STRING, -1, -1, -1);
        long[] dims = { 1 };
        String[] strData = { value };
        return new Attribute(name, strType, dims, strData);
    }

    public <T> T withLock(ThrowingSupplier<T> action) {
        synchronized (path) {
            return perform(action);
        }
    }

    <T> T perform(ThrowingSupplier<T> action) {
        T result = null;
        // Already open, through keepOpen or an earlier open: the action runs and the resource is
        // left open afterwards. An exception from the action is logged and the result stays null.
        if (isOpen()) {
            try {
                result = action.get();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Unable to perform action on " + name, e);
            }
        } else {
            try {
                open();
                if (isOpen()) {
                    result = action.get();
                } else {
                    logger.log(Level.SEVERE, "Unable to perform action on {0}", name);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Unable to perform action on " + name, e);
            } finally {
                // A resource opened here is closed again unless keepOpen is set, even when opening
                // or the action failed.
                if (!this.keepOpen) {
                    close();
                }
            }
        }
        return result;
    }
}
