/*
 * Forwards basin-model change events to one SubbasinComboBox: additions and removals rebuild its
 * list, and a rename passes the old and new names so the selection can follow.
 */
package hms.gui.choice;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class SubbasinListener extends BasinListenerAdapter3
{
    final SubbasinComboBox panel;


    SubbasinListener(SubbasinComboBox panel, BasinModel2 model)
    {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onElementAdded(BasinElement2 e)
    {
        // Adding or removing an element rebuilds the list, keeping the selection when it still
        // exists.
        panel.refreshList();
    }
    @Override
    public void onNamedEvent(String oldName, String newName)
    {
        panel.onSubbasinRenamed(oldName, newName);
    }

    @Override
    public void onElementRemoved(BasinElement2 subbasin)
    {
        panel.refreshList();
    }
}
