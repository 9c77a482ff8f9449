/*
 * Panel with a labelled combo box of field names that reports each selection as a "FieldSelection"
 * property change and exposes the current choice as text.
 */
package hms.gui.calc;

import hms.Messages;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FieldSelectorPanel extends JPanel {

    private final JComboBox<String> fieldCombo;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    FieldSelectorPanel(List<String> fields){
        setLayout(new FlowLayout(FlowLayout.LEFT));

        add(new JLabel(Messages.get("Expression_Calculator_Field")));

        String[] array = fields.toArray(new String[0]);
        var model = new DefaultComboBoxModel<>(array);
        fieldCombo = new JComboBox<>(model);
        // The old value is always "", so a change fires for any non-empty selection, including
        // reselecting the same field; a selected item equal to "" would be suppressed by
        // PropertyChangeSupport.
        fieldCombo.addActionListener(event -> changeSupport.firePropertyChange("FieldSelection", "", fieldCombo.getSelectedItem()));
        add(fieldCombo);
    }

    public String getSelectedField(){
        // With an empty field list nothing is selected, and String.valueOf yields "null".
        return String.valueOf(fieldCombo.getSelectedItem());
    }

    public void addFieldListener(PropertyChangeListener l){
        changeSupport.addPropertyChangeListener(l);
    }

}
