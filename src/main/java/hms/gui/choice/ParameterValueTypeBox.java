/*
 * Offers the no-selection entry and two localized parameter kinds, storm pattern and grid name;
 * the array-built model starts on the no-selection entry.
 */
package hms.gui.choice;

import hms.Messages;
import hms.gui.dsspath.ComboBox;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ParameterValueTypeBox extends JComboBox<String> {
    public static final String stormPatternLabel = Messages.get("ParameterValueSampleCreator_StormPatternParameter");
    public static final String gridNameLabel = Messages.get("ParameterValueSampleCreator_GridNameParameter");

    public ParameterValueTypeBox() {
        String[] boxItems = {ComboBox.NO_SELECTION, stormPatternLabel, gridNameLabel};
        setModel(new DefaultComboBoxModel<>(boxItems));
    }
}
