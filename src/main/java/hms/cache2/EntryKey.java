package hms.cache2;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

/**
 * Key of a stored data entry in the DataRegistry: its gage type and name.
 */
public record EntryKey(GageType type, String name) {

    public static EntryKey of(DataEntry data) {
        return new EntryKey(data.getGageType(), data.getName());
    }

    public static EntryKey of(GageType type, String name) {
        return new EntryKey(type, name);
    }
}
