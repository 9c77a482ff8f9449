/*
 * Replaces a ValueField's text when run, letting enforceLength trim later, since Swing forbids
 * document changes inside listeners.
 */
package hms.gui.dsspath;

/**
 * <p>
 * <em>This class is not thread-safe.</em></p>
 *
 */
class TextFieldSetTextTask implements Runnable {

    final String text;

    final ValueField textField;

    TextFieldSetTextTask(ValueField field, String val) {
        textField = field;
        text = val;
    }

    @Override
    public void run() {
        textField.setText(text);
    }
}
