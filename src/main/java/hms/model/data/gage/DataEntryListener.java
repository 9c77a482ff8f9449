/*
 * Base listener for a gage data entry: every callback is an empty default for subclasses to
 * override, and DataEntry's forEachListener calls them only on listeners of this class.
 */
package hms.model.data.gage;

import hms.geo.CoordinateValue;
import hms.model.data.TimestampListener;
import hms.model.data.variant.TimeWindow;

import java.util.Optional;

public class DataEntryListener extends TimestampListener {

    public DataEntryListener(DataEntry owner) {
        super(owner);
    }


    public DataEntry getOwner2() {
        // Returns the owner as a DataEntry, or null when there is none or it is of another type.
        return Optional.ofNullable(getOwner())
                .filter(DataEntry.class::isInstance)
                .map(DataEntry.class::cast)
                .orElse(null);
    }

    public void onNameChanged2(String newName) {}

    public void onFilePathChanged(String newPath) {}

    public void onReset() {}

    public void onWindowChanged(CoordinateValue start, CoordinateValue end) {}

    public void onPartChanged(String partName) {}

    public void onTimeWindowsChanged(TimeWindow oldRange, TimeWindow newRange) {}

    public void onDescriptionChanged(String newDescription) {}

    /**
     * The entry reports a new description through onPathChanged (setDescription / setBPart); it is
     * handed on to onDescriptionChanged.
     */
    @Override
    public void onPathChanged(String description) {
        onDescriptionChanged(description);
    }
}
