/*
 * Replaces a LimitedTextArea's text when run, letting enforceLength trim later, since Swing
 * forbids document changes inside listeners.
 */
package hms.gui.dsspath;

/**
 * <p>
 * <em>This class is not thread-safe.</em></p>
 *
 */
class TextAreaSetTextTask implements Runnable {

    final String text;

    final LimitedTextArea textArea;

    TextAreaSetTextTask(LimitedTextArea field, String val) {
        textArea = field;
        text = val;
    }

    @Override
    public void run() {
        textArea.setText(text);
    }
}
