package hms.gui.basin;

/** Task to set label text. */
class SetLabelTextTask2 implements Runnable {

    /** The ComputeStatesPanel that owns this task. */
    final ComputeStatesPanel panel;

    /** Text for the label. */
    final String text;

    /**
       Constructor.  Task to set label text for ComputeStatesPanel.
       @param panel The ComputeStatesPanel that owns this task.
       @param text Text for the label.
    */
    SetLabelTextTask2(ComputeStatesPanel panel, String text) {

        this.panel = panel;
        this.text = text;
    }
    
    /** Update the panel. */
    @Override
        public void run() {
        // A task queued before release() can run afterwards, so the disposed check comes first.
        if (panel.disposed)
            return;
        panel.nameLabel.setText(text);
    }
}
