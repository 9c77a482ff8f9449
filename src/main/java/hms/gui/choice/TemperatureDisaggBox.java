package hms.gui.choice;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import hms.gui.dsspath.ComboBox;
import hms.model.met.temperature.DisaggregationMethod;

/**
 * Lists every temperature disaggregation method by its display string and starts on
 * NO_SELECTION, which is not in the list.
 */
public class TemperatureDisaggBox extends ComboBox<String> {

    public TemperatureDisaggBox() {
        List<String> items = Arrays.stream(DisaggregationMethod.values())
                .map(DisaggregationMethod::getDisplayString)
                .collect(Collectors.toList());
        setItems(items);
        setSelectedValue(ComboBox.NO_SELECTION);
    }

    public DisaggregationMethod getSelectedMethod() {
        return DisaggregationMethod.fromDisplayString(selectedValue());
    }
}
