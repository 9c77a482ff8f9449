/*
 * Menu action that ignores the event and submits a BasinRunTask for DataStore's current basin
 * record to EventBus for serial execution.
 */
package hms.gui.explorer;

import hms.util.EventBus;
import hms.task.BasinRunTask;
import hms.model.data.DataStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Submits a basin run task for the stored basin record */
class HelpActionListener implements ActionListener
{
    final TreePopupMenus owner;

    HelpActionListener( TreePopupMenus owner )
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
    
        EventBus.submitSerial(new BasinRunTask(DataStore.getBasinRecord()));
    }
}
