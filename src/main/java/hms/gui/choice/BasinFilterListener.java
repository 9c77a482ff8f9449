package hms.gui.choice;

import hms.Messages;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/** Listener to notify combo-boxes of basin value changes. */
class BasinFilterListener extends BasinListenerAdapter3
{
    /**
     * The owner's model is rebuilt on every basin event handled here.
     */
    final BasinFilterComboBox owner;

    /** Listen for basin changes. */
    BasinFilterListener(BasinFilterComboBox owner, BasinModel2 basin)
    {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void onElementAdded(BasinElement2 element)
    {
        // The selection is read before refreshItems because the new model resets it;
        // String.valueOf turns a null selection into the text "null".
        final String selected = String.valueOf(owner.getSelectedItem());
        owner.refreshItems();
        // On a non-editable combo box, a name no longer in the list leaves the new model's first
        // item selected.
        owner.setSelectedItem(selected);
    }

    @Override
    public void onNamedEvent(String prevName, String currName)
    {
        // The filter is captured first because refreshItems replaces the model.
        final String filter = String.valueOf(owner.getSelectedItem());
        owner.refreshItems();

        // If the user has selected to filter by a basin element, carry over the name changes
        if (filter.equals(prevName))
        {
            // A renamed selected element stays selected under its new name.
            owner.setSelectedItem(currName);
        }
        // Otherwise, keep the previous selection
        else
        {
            owner.setSelectedItem(filter);
        }
    }

    @Override
    public void onElementRemoved(BasinElement2 element)
    {
        final String element_name = element.getName();
        final String selected = String.valueOf(owner.getSelectedItem());
        owner.refreshItems();

        // If the user had selected this element, set the filter back to "All CPs"
        if (selected.equals(element_name))
        {
            // A removal of the selected element resets the filter rather than keeping its name.
            owner.setSelectedItem(Messages.getText("Filter_AllCPs"));
        }
        // Otherwise, re-select their filter option
        else
        {
            owner.setSelectedItem(selected);
        }
    }

    @Override
    public void onElementModified(BasinElement2 element)
    {
        final String element_name = element.getName();
        final String selected = String.valueOf(owner.getSelectedItem());
        owner.refreshItems();

        // If the user had selected this element, set the filter back to "All CPs"
        if (selected.equals(element_name))
        {
            // The selected element is handled the same way when modified as when changed.
            owner.setSelectedItem(Messages.getText("Filter_AllCPs"));
        }
        // Otherwise, re-select their filter option
        else
        {
            owner.setSelectedItem(selected);
        }
    }
}
