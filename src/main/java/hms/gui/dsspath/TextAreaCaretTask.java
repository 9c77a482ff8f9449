/*
 * Moves a LimitedTextArea's caret to a stored position when run; enforceLength queues it after the
 * trimmed-text task.
 */
package hms.gui.dsspath;

/**
 * <p>
 * <em>This class is not thread-safe.</em></p>
 *
 */
class TextAreaCaretTask implements Runnable {

    final int caretPosition;

    final LimitedTextArea textArea;

    TextAreaCaretTask(LimitedTextArea field, int val) {
        textArea = field;
        caretPosition = val;
    }

    @Override
    public void run() {
        textArea.setCaretPosition(caretPosition);
    }
}
