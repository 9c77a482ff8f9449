/*
 * Menu action that submits a CreateElementsTask on the event bus, carrying the current basin
 * record and the currently selected basin elements exactly as ProjectDataRegistry returns them. No
 * checks are made here.
 */
package hms.gui.actions2;

import hms.IconStore;
import hms.Messages;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.util.EventBus;
import hms.task.CreateElementsTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MergeElementsAction extends AbstractAction {

    MergeElementsAction() {
        super(Messages.getString("GS_Merge_L"), IconStore.getIcon("EX_Basin"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        BasinElement2[] elements = ProjectDataRegistry.getBasinArray();
        BasinModel3 mBasinModel = ProjectDataRegistry.getBasinRecord();
        EventBus.submit(new CreateElementsTask(mBasinModel, elements));
    }
}
