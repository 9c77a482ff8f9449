/*
 * Shows the label of every result file type, in enum order, in a plain JComboBox. selectedType
 * maps the chosen label back with ResultFileType.fromLabel.
 */
package hms.gui.choice;

import hms.gui.results.animation.ResultFileType;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class FileTypeCombo extends JComboBox<String> {
    public FileTypeCombo() {
        super();
        ResultFileType[] values = ResultFileType.values();
        String[] items = new String[values.length];
        for(int i=0; i<values.length; i++){
            items[i] = values[i].getLabel();
        }

        setModel(new DefaultComboBoxModel<>(items));
    }

    public ResultFileType selectedType(){
        // With no selection, String.valueOf gives the text "null", and that text is what fromLabel
        // receives.
        return ResultFileType.fromLabel(String.valueOf(getSelectedItem()));
    }
}
