/*
 * Offers the display names of three HinderedSettlingMethod constants in the fixed order listed;
 * other constants are left out, and there is no typed getter.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.sediment.HinderedSettlingMethod;

import java.util.List;

public class SettlingVelocityList extends ComboBox<String>
{
    public SettlingVelocityList()
    {
        setItems(availableMethods());
    }

    private List<String> availableMethods()
    {
        return List.of(HinderedSettlingMethod.CLEAR_WATER.getDisplayName(),
                HinderedSettlingMethod.KUMBHAKAR.getDisplayName(),
                HinderedSettlingMethod.RICHARDSON_ZAKI.getDisplayName());
    }
}
