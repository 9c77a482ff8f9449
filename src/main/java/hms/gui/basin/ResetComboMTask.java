/*
 * Event-thread task that selects the run's control name in a RunPanel's combo when the captured
 * text is non-empty, and the first entry otherwise. The text only picks the branch, and the shown
 * item becomes the original value.
 */
package hms.gui.basin;

class ResetComboMTask implements Runnable {
    final String value;

    final RunPanel owner;

    ResetComboMTask(RunPanel panel, String text) {
        owner = panel;
        value = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        if (value != null && value.length() > 0) {
            owner.controlCombo.setSelectedItem(owner.run.getControlName());
            owner.controlCombo.setOriginalValue(owner.run.getControlName());
        } else {
            owner.controlCombo.setSelectedIndex(0);
            owner.controlCombo.setOriginalValue((String)owner.controlCombo.getSelectedItem());
        }
    }
}
