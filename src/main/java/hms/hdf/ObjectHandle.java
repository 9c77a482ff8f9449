/*
 * Base for handles to an object inside an HDF5 file; the object is opened and closed through its
 * own open and close. withLock first takes the owning DataLoader's lock and lets it open the file,
 * then opens this object inside it, so a group or dataset is only touched while its file is open.
 * It also writes and reads one-element string attributes on the object.
 */
package hms.hdf;

import hdf.object.Attribute;
import hdf.object.DataFormat;
import hdf.object.HObject;
import hdf.object.h5.H5File;

public abstract class ObjectHandle<O extends HObject> extends LazyResource {

    private final DataLoader fileHandle;
    private final O object;

    ObjectHandle(O object, H5File file, DataLoader fileHandle, boolean keepOpen) {
        // The object's full path becomes the resource name that appears in log messages.
        super(object.getFullName(), file, keepOpen);
        this.fileHandle = fileHandle;
        this.object = object;
    }

    O getObject() {
        return object;
    }

    DataLoader getFileHandle() {
        return fileHandle;
    }

    public String getPath() {
        return object.getFullName();
    }

    public boolean hasAttributes() {
        // A null result, from a failed open or a failed action, counts as false.
        return Boolean.TRUE.equals(this.<Boolean>withLock(((DataFormat)getObject())::hasAttribute));
    }

    public boolean setAttribute(String name, String value) {
        return Boolean.TRUE.equals(this.<Boolean>withLock(() -> {
            try {
                // The attribute written is a one-element string array built by createAttribute.
                getObject().writeMetadata(createAttribute(getObject(), name, value));
                return true;
            } catch (Exception e) {
                throw new DataAccessException("Unable to set attribute on dataset: " + getObject().getName(), e);
            }
        }));
    }

    public String getAttribute(String name) {
        return withLock(() -> {
            String result = null;
            try {
                for (Object a : getObject().getMetadata()) {
                    // Returns the first element of the first attribute with exactly that name, and
                    // null when there is none. A value that is not a String array throws
                    // ClassCastException, which is wrapped, logged by withLock and ends as null.
                    if ((a instanceof Attribute attr) && attr.getName().equals(name)) {
                        Object value = attr.getValue();
                        String[] st = (String[]) value;
                        return st[0];
                    }
                }
            } catch (Exception e6) {
                throw new DataAccessException("Unable to get attribute value for " + name, e6);
            }
            return result;
        });
    }

    public String getName() {
        return getObject().getName();
    }

    @Override
    int openHandle() throws DataAccessException {
        return object.open();
    }

    @Override
    void closeHandle(int handle) throws DataAccessException {
        object.close(handle);
    }

    @Override
    public <T> T withLock(ThrowingSupplier<T> action) {
        return fileHandle.withLock(() -> perform(action));
    }
}
