/*
 * Offers two GradeScaleType display names, SIMPLE_4 first and AGU_20 second; other grade scales
 * are left out, and callers read the text.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.sediment.GradeScaleType;

import java.util.List;

public class SoilCalcMethodList extends ComboBox<String>
{
    public SoilCalcMethodList()
    {
        setItems(availableMethods());
    }

    private List<String> availableMethods()
    {
        return List.of(GradeScaleType.SIMPLE_4.getDisplayName(),
                       GradeScaleType.AGU_20.getDisplayName());
    }
}
