/*
 * Lists the display string of every simultaneous mode, with no filtering, then selects the
 * inherited NONE_LABEL entry. The chosen string maps back through fromDisplayString.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.canopy.SimultaneousMode;

import java.util.Arrays;
import java.util.stream.Collectors;

public class SimultaneousModeCombo extends ComboBox<String> {

    public SimultaneousModeCombo() {
        setItems(
                Arrays.stream(SimultaneousMode.values())
                        .map(SimultaneousMode::getDisplayString)
                        .collect(Collectors.toList()));

        selectItem(NONE_LABEL);
    }

    public SimultaneousMode selectedMode(){
        // With no selection, String.valueOf gives the text "null" to fromDisplayString.
        return SimultaneousMode.fromDisplayString(String.valueOf(getSelectedItem()));
    }

    public boolean isWetAndDry(){
        // Comparing with == is exact for enum constants. The result is false for any other mode
        // that fromDisplayString returns.
        return selectedMode() == SimultaneousMode.WET_AND_DRY;
    }
}
