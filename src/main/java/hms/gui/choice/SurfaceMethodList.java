package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.surface.InitMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo-box for the simple surface initial storage method (percent or depth), listed by display string.
 */
public class SurfaceMethodList extends ComboBox<String> {
    public SurfaceMethodList() {
        String[] values = Arrays.stream(InitMethod.values())
                .map(InitMethod::getDisplayString).toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(values));
    }
}
