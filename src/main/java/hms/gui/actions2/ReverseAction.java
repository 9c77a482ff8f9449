package hms.gui.actions2;

import hms.IconStore;
import hms.Messages;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.util.EventBus;
import hms.task.ElementResetTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Queues the reversal of the selected reach (ElementResetTask). It acts only when exactly one name is
 * selected.
 */
class ReverseAction extends AbstractAction {

	ReverseAction() {
		super(Messages.getText("GS_Reverse_L"), IconStore.getIcon("EX_Basin"));
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {
		final String[] names = ProjectDataRegistry.getSelectedNames();
		if (names == null || names.length != 1) {
			// nothing to do unless exactly one element is selected
		} else {
			final String name = names[0];
			final BasinModel3 basin = ProjectDataRegistry.getBasinRecord();
			final ElementResetTask task = new ElementResetTask(name);
			// The basin record is attached before the task is handed to EventBus, not run on this
			// thread.
			task.setBasin(basin);
			EventBus.submitSerial(task);
		}
	}
}
