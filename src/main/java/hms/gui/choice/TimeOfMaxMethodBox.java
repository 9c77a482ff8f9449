package hms.gui.choice;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.TimeOfMaxTempMethod;

/**
 * Lists every method for the time of the daily maximum temperature by its display string and
 * starts on NO_SELECTION, which is not in the list.
 */
public class TimeOfMaxMethodBox extends ComboBox<String> {

    public TimeOfMaxMethodBox() {
        List<String> items = Arrays.stream(TimeOfMaxTempMethod.values())
                .map(TimeOfMaxTempMethod::getDisplayString)
                .collect(Collectors.toList());
        setItems(items);
        setSelectedValue(ComboBox.NO_SELECTION);
    }

    /**
     * The method whose display string is selected.
     */
    public TimeOfMaxTempMethod getSelectedMethod() {
        return TimeOfMaxTempMethod.fromString(String.valueOf(getSelectedItem()));
    }
}
