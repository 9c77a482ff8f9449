package hms.gui.choice;

import javax.swing.DefaultComboBoxModel;

import hms.gui.dsspath.ComboBox;

/**
 * Grid cell sizes (whole numbers, in the grid's projection units). The box is editable, so a
 * loaded size not in the list still shows and can be applied.
 */
public class CellSizeBox extends ComboBox<String> {

    public CellSizeBox() {
        setModel(new DefaultComboBoxModel<>(new String[] {"10", "50", "100", "200", "500", "1000", "2000"}));
        setEditable(true);
        setSelectedItem("2000");
    }
}
