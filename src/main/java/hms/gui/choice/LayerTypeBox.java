/*
 * Lists every LegendCorner by display string in a plain JComboBox; the array-built model starts
 * with the first corner selected.
 */
package hms.gui.choice;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.map.layer.LegendCorner;

public class LayerTypeBox extends JComboBox<String> {
    public LayerTypeBox() {
        String[] boxItems = Arrays.stream(LegendCorner.values())
                .map(LegendCorner::getDisplayString)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(boxItems));
    }
}
