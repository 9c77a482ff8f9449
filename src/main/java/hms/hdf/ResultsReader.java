/*
 * Reads and writes one two-dimensional HDF5 dataset through the shared file lock of its
 * DataLoader. Row reads and writes first call selectRange, which selects an inclusive span of rows
 * across every column, so a read returns a flat row-major array of rows times columns values.
 * Failures are logged and come back as null or false rather than as exceptions.
 */
package hms.hdf;

import hdf.object.Dataset;
import hdf.object.h5.H5File;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResultsReader extends ObjectHandle<Dataset>{
    private static final Logger logger = Logger.getLogger(ResultsReader.class.getName());

    ResultsReader(Dataset o, H5File file, DataLoader fileHandle, boolean keepOpen) {
        super(o, file, fileHandle, keepOpen);
    }

    /**
     * The dataset's own name inside its group, which is the variable's standard name.
     */
    public String getDatasetName() {
        return getName();
    }

    public boolean writeInts(int[] data) {
        Boolean rc = withLock(() -> {
            try {
                getObject().write(data);
                return true;
            } catch (Exception e1) {
                throw new DataAccessException("Unable to write data into dataset: " + getObject().getName(), e1);
            }
        });
        // rc is null when the file could not be opened or the action failed, so only a completed
        // write returns true.
        return rc != null && rc.booleanValue();
    }

    /**
     * Reads the current selection without calling selectRange. Returns null when the read fails,
     * including on OutOfMemoryError, or when the data is not an int array.
     */
    public int[] readInts() {
        return withLock(() -> {
            Object data = null;
            try {
                data = getObject().read();
            } catch (OutOfMemoryError | Exception e) {
                logger.log(Level.SEVERE, "Unable to read dataset as integer array", e);
            }
            if (data instanceof int[]) {
                return (int[]) data;
            } else {
                logger.log(Level.SEVERE, "Unable to read dataset as integer array");
            }
            return null;
        });
    }

    /**
     * Selects the single row idx across all columns; idx 5 on a 100 by 3 dataset gives 3 floats.
     * Returns null unless the stored type reads back as floats.
     */
    public float[] readFloats(long idx, String name) {
        return withLock(() -> {
            selectRange(idx, idx);
            try {
                Object data = getObject().read();
                if (!(data instanceof float[])) {
                    return null;
                }
                return  (float[]) data;
            } catch (Exception e1) {
                throw new DataAccessException("Unabled to write variable " + name, e1);
            }
        });

    }

    /** The number of rows (time steps) of the dataset. */
    public long length() {
        Long len = withLock(() -> {
            getObject().init();
            return getObject().getDims()[0];
        });
        // withLock returns null when the action threw or the file could not be opened, so null
        // maps to no rows.
        return len != null ? len.longValue() : 0L;
    }

    /** Rows offsetId up to, not including, limitId across every column, as floats. */
    public float[] read(long offsetId, long limitId) {
        // Turns the exclusive limit into the inclusive one readFloatRange expects, so read(10, 20)
        // reads rows 10 to 19.
        return readFloatRange(offsetId, limitId - 1, getDatasetName());
    }

    /**
     * Both row bounds are inclusive. Double data is narrowed to float, and any other element type
     * gives null.
     */
    public float[] readFloatRange(long offsetId, long limitId, String name) {
        return withLock(() -> {
            selectRange(offsetId, limitId);
            try {
                Object objectData = getObject().read();
                if (objectData instanceof float[]) {
                    return (float[])objectData;
                } else if (objectData instanceof double[] data) {
                    float[] newData = new float[data.length];
                    for (int i = 0; i < data.length; i++) {
                        newData[i] = (float) data[i];
                    }
                    return newData;
                }
            } catch (Exception e1) {
                throw new DataAccessException("Unabled to read variable " + name, e1);
            }
            return null;
        });
    }

    /**
     * Edits in place the arrays the dataset returns for start, stride and selected size, which
     * sets the selection for the next read or write; init comes first so the dimensions are
     * loaded. For example, offset 10 and limit 19 on a 100 by 4 dataset select 10 rows by 4
     * columns starting at row 10.
     */
    private void selectRange(long offsetId, long limitId) {
        getObject().init();
        long[] start = getObject().getStartDims();
        long[] stride2 = getObject().getStride();
        long[] selected = getObject().getSelectedDims();
        start[0] = offsetId;
        start[1] = 0L;
        selected[0] = limitId - offsetId + 1L;
        selected[1] = getObject().getDims()[1];
        stride2[0] = 1L;
        stride2[1] = 1L;
    }

    /**
     * Writes into the same inclusive row selection that reads use, and returns true only when the
     * write completed.
     */
    public boolean writeFloats(long offsetId, long limitId, String name, float[][] data) {
        Boolean rc = withLock(() -> {
            selectRange(offsetId, limitId);
            try {
                getObject().write(data);
                return true;
            } catch (Exception e1) {
                throw new DataAccessException("Unabled to write variable " + name, e1);
            }
        });
        return rc != null && rc.booleanValue();
    }
}
