/*
 * Event-thread task that sets the met panel's name label to the given text, unless the panel was
 * already disposed.
 */
package hms.gui.basin;

class MetNameUpdater implements Runnable {
    final String text;
    final MetPanel editor;

    MetNameUpdater(MetPanel editor, String text) {
        this.editor = editor;
        this.text = text;
    }

    @Override
    public void run() {
        if (editor.disposed) {
            return;
        }
        editor.nameLabel.setText(text);
    }
}
