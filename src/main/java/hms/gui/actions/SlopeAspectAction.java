package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.DataStore;
import hms.util.EventBus;
import hms.task.SlopeAspectTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SlopeAspectAction extends AbstractAction {

    public SlopeAspectAction() {
        super(Messages.get("GS_PreprocessSlopeAspect_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String basinName = DataStore.getSelectionState().getBasinName();

        // The name of the terrain selected in the explorer is passed as-is, even if it is null.
        // The task is run by posting it to the event bus.
        SlopeAspectTask task = new SlopeAspectTask(Hms.hmsFrame(), basinName);

        EventBus.post(task);
    }
}
