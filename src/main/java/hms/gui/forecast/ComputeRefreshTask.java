/*
 * Runs on the event thread after a compute-specification change and closes the listener's dialog
 * with close(false) in three cases: the specification is null, it is not of the forecast type, or
 * its name collates differently from the dialog's basin name.
 */
package hms.gui.forecast;

import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

class ComputeRefreshTask implements Runnable {
    final ComputeSpecification specification;
    final ComputeChangeListener owner;

    ComputeRefreshTask(ComputeChangeListener owner,
                       ComputeSpecification specification) {
        this.owner = owner;
        this.specification = specification;
    }

    @Override
    public void run() {
        // A NullPointerException is swallowed, for example when unregister cleared the frame
        // before this task ran, so the task then does nothing.
        try {
            if (specification == null) {
                owner.frame.close(false);
            } else if (!specification.getType().equals(ComputeType.FORECAST)) {
                owner.frame.close(false);
            } else if (DataUtil.getCollator().
                    compare(specification.getName(),
                            owner.frame.getBasinName()) != 0) {
                owner.frame.close(false);
            }
        } catch (NullPointerException npe) {
        }
    }
}
