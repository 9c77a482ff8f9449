/*
 * Offers the radial and sluice gate types as their toString text, in that order, set once when the
 * box is built.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.hydraulics.GateType;

import java.util.List;

public class ChoiceBox extends ComboBox<String> {
    public ChoiceBox() {
        setItems(List.of(
                GateType.RADIAL.toString(),
                GateType.SLUICE.toString()));
    }
}
