package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataUtil;
import hms.model.project.Snapshot;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/** Task class to reload the start state options. */
class RefreshStartOptionsTask implements Runnable {

    /** The ComputeStatesPanel that owns this task. */
    final ComputeStatesPanel panel;

    /**
       Constructor.  Task to update the ComputeStatesPanel's start options combo box.
       @param panel The ComputeStatesPanel that owns this task.
    */
    RefreshStartOptionsTask(ComputeStatesPanel panel) {
        this.panel = panel;
    }
    
    /** Update the ComputeStatesPanel's drop down combo box with state options. */
    @SuppressWarnings("unchecked")
    @Override
        public void run() {
        if (panel.disposed)
            return;
        // The current selection and the combo's pending selection are captured before the model is
        // replaced, since setting a new model drops the selection.
        String selected = (String)panel.startCombo.getSelectedItem();
        String prepended = panel.startCombo.getOriginalValue();

        // Unlike loadStartOptions, a null album or snapshot list is not caught here.
        List<Snapshot> snaps = panel.project.snapshotAlbum().getSnapshots();
        Vector<String> vec = new Vector<String>();
        for (Snapshot s : snaps) 
            vec.add(s.getName());
        Collections.sort(vec, DataUtil.getCollator());
        vec.add(0, Messages.getString("ComputeStates_Start_None")); //$NON-NLS-1$
        panel.startCombo.setModel(new DefaultComboBoxModel<String>(vec));

        // A selection that is no longer a snapshot name falls back to None.
        if ((selected != null) && (selected.length() > 0)) {
            panel.startCombo.setSelectedItem(selected);
            if (panel.startCombo.getSelectedItem() == null) {
                panel.startCombo.setSelectedItem(Messages.getString("ComputeStates_Start_None")); //$NON-NLS-1$
                panel.startCombo.setOriginalValue(Messages.getString("ComputeStates_Start_None")); //$NON-NLS-1$
            }
        }
        else {
            panel.startCombo.setSelectedItem(Messages.getString("ComputeStates_Start_None")); //$NON-NLS-1$
            panel.startCombo.setOriginalValue(Messages.getString("ComputeStates_Start_None")); //$NON-NLS-1$
        }
        // A pending selection is applied last, so it wins over the restored one.
        if ((prepended != null) && (prepended.length() > 0)) {
            panel.startCombo.setOriginalValue(prepended);
        }
    }
}
