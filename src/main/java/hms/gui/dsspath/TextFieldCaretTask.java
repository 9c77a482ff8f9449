/*
 * Moves a ValueField's caret to a stored position when run; enforceLength queues it after the
 * trimmed-text task.
 */
package hms.gui.dsspath;

/**
 * <p>
 * <em>This class is not thread-safe.</em></p>
 *
 */
class TextFieldCaretTask implements Runnable {

    final int caretPosition;

    final ValueField textField;

    TextFieldCaretTask(ValueField field, int val) {
        textField = field;
        caretPosition = val;
    }

    @Override
    public void run() {
        textField.setCaretPosition(caretPosition);
    }
}
