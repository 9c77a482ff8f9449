package hms.model.data.grid;

import hec.heclib.util.HecTime;

/**
 * A grid as a gage reference finds it: something whose last modification time a basin element
 * compares with its own.
 */
public interface GridEntry {

    /**
     * @return a copy of the time this grid was last modified.
     */
    HecTime getLastModifiedTime();
}
