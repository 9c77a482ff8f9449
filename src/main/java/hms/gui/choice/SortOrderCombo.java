/*
 * Fills a plain JComboBox with the toString text of each SortOrder value, in enum order.
 */
package hms.gui.choice;

import hms.gui.SortOrder;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class SortOrderCombo extends JComboBox<String> {
    public SortOrderCombo() {
        String[] values = Arrays.stream(SortOrder.values()).map(SortOrder::toString).toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(values));
    }
}
