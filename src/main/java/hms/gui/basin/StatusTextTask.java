package hms.gui.basin;

/**
 * <pre/>
 * Description: Task to set the met station name label.
 * </pre>
 */
class StatusTextTask implements Runnable {
    final String text;
    final MetGagePanel2 panel;

    StatusTextTask(MetGagePanel2 p, String t) {
        panel = p;
        text = t;
    }

    /**
     * Set the name label text.
     */
    @Override
    public void run() {
        // Skips the update when the panel was released before this task ran.
        if (panel.disposed) {
            return;
        }

        panel.nameLabel.setText(text);
    }
}
