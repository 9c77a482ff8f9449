/*
 * Forwards basin events to the owning prefixed combo-box, turning each into an old-name, new-name
 * pair for applySelection, which rebuilds the items and then moves or keeps the selection.
 */
package hms.gui.choice;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/** Listener to keep a prefixed filter combo-box in line with basin changes. */
class PrefixedBasinListener extends BasinListenerAdapter3
{
    final PrefixedFilterComboBox owner;

    /** Listen for basin changes. */
    PrefixedBasinListener(PrefixedFilterComboBox owner, BasinModel2 basin)
    {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void onNamedEvent(String prevName, String currName)
    {
        owner.applySelection(prevName, currName);
    }

    @Override
    public void onElementChanged(BasinElement2 element)
    {
        final String elementName = element.getName();
        owner.applySelection(elementName, "");
    }

    @Override
    public void onElementModified(BasinElement2 element)
    {
        final String elementName = element.getName();
        // Example: a disabled element named J1 gives updateName "", so a J1 selection is not
        // carried over; an enabled one passes "J1" and stays selected.
        final String updateName = !element.isEnabled() ? "" : elementName;
        owner.applySelection(elementName, updateName);
    }
}
