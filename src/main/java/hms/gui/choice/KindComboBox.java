/*
 * Lists every DispersionMethod except UNSPECIFIED, using each constant's toString rather than a
 * display name, in a plain JComboBox with no typed getter.
 */
package hms.gui.choice;

import hms.model.basin.sediment.DispersionMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class KindComboBox extends JComboBox<String>
{

    public KindComboBox()
    {
        String[] options = Arrays.stream(DispersionMethod.values())
                .filter(s -> !s.equals(DispersionMethod.UNSPECIFIED))
                .map(DispersionMethod::toString)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(options));
    }
}
