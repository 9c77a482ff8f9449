/*
 * Lists every TimeShiftType by display string, starts with nothing selected, and parses the
 * selection back with fromDisplayString.
 */
package hms.gui.choice;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import hms.gui.dsspath.ComboBox;
import hms.model.data.timeshift.TimeShiftType;

public class DataTypeBox extends ComboBox<String> {

    public DataTypeBox() {
        List<String> items = Arrays.stream(TimeShiftType.values())
                .map(TimeShiftType::getDisplayString)
                .collect(Collectors.toList());
        setItems(items);
        setSelectedValue(ComboBox.NO_SELECTION);
    }

    public TimeShiftType getSelectedType() {
        // String.valueOf turns a null selection into the text null before it is parsed.
        return TimeShiftType.fromDisplayString(String.valueOf(getSelectedItem()));
    }
}
