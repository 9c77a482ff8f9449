package hms.model.data;

import hec.heclib.util.HecTime;

/**
 * A paired data item as a gage reference finds it: something whose last modification time a
 * basin element compares with its own.
 */
public interface PairedDataEntry {

    /**
     * @return a copy of the time this paired data was last modified.
     */
    HecTime getLastModifiedTime();
}
