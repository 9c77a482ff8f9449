package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.DepthAreaMethodType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo-box for user selectable depth-area method types, excluding the undefined option. */
public class MeteoComboBox extends ComboBox<String>
{
    /** Create combo box with user depth methods. */
    private MeteoComboBox()
    {
        // UNDEFINED is left out so it can never be picked.
        String[] methods = Arrays.stream(DepthAreaMethodType.values()).
                filter(v -> !v.equals(DepthAreaMethodType.UNDEFINED)).
                map(DepthAreaMethodType::getDisplayString).
                toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(methods));
    }

    /**
     * This is the only way to construct the box.
     */
    public static MeteoComboBox create()
    {
        return new MeteoComboBox();
    }

    /**  Retrieve the selected method type combo box value.  */
    public DepthAreaMethodType selectedMeteo()
    {
        // A null selection is looked up as NONE_LABEL rather than passing null to
        // fromDisplayString.
        return DepthAreaMethodType.fromDisplayString(getSelectedValue() == null ? NONE_LABEL : getSelectedValue());
    }
}
