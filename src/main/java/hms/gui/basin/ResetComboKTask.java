/*
 * Event-thread task that selects the run's meteorology name in a RunPanel's combo when the
 * captured text is non-empty, and the first entry otherwise. The text only picks the branch, and
 * the shown item becomes the original value.
 */
package hms.gui.basin;

class ResetComboKTask implements Runnable {
    final String value;

    final RunPanel owner;

    ResetComboKTask(RunPanel panel, String text) {
        owner = panel;
        value = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        if (value != null && value.length() > 0) {
            owner.metCombo.setSelectedItem(owner.run.getMeteorologyName());
            owner.metCombo.setOriginalValue(owner.run.getMeteorologyName());
        } else {
            owner.metCombo.setSelectedIndex(0);
            owner.metCombo.setOriginalValue((String)owner.metCombo.getSelectedItem());
        }
    }
}
