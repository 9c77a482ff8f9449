/*
 * Tree-editor text field that caps a name at DataFormats.smallBlock characters by checking each
 * typed character before it is inserted. All other key events go straight to the default handling.
 */
package hms.gui.explorer;

import java.awt.event.KeyEvent;

import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellEditor;

import hms.model.data.DataFormats;

/**
 * Editor text field that limits the length of the entered name.
 */
public class LimitedTextField extends DefaultTreeCellEditor.DefaultTextField {
  final ProjectTreeCellEditor owner;

  public LimitedTextField(ProjectTreeCellEditor editor, Border border) {
    // DefaultTextField is an inner class of DefaultTreeCellEditor, so the editor must be supplied
    // as its enclosing instance.
    editor.super(border);
    this.owner = editor;
    this.enableEvents(8L);
  }

  @Override
  public void processKeyEvent(KeyEvent event) {
    // 400 is KEY_TYPED; 65485, 65489 and 65487 are the copy, cut and paste keys
    if (event.getID() == 400 && event.getKeyCode() != 65485 && event.getKeyCode() != 65489
        && event.getKeyCode() != 65487) {
      // 8 is backspace, 127 is delete
      if (event.getKeyCode() != 8 && event.getKeyCode() != 127) {
        char[] typed = new char[]{event.getKeyChar()};
        String text = this.getText();
        int length = text.length();
        int caret = this.getCaretPosition();
        String candidate = text.substring(0, caret);
        candidate = candidate.concat(new String(typed));
        if (caret < length) {
          candidate = candidate.concat(text.substring(caret, length));
        }

        String result = candidate;
        // Tests the length before the keystroke. With a limit of 4 and text "abcd", typing "x" at
        // caret 1 builds "axbcd", which is cut to "axbc": the last character is dropped, the caret
        // stays at 1 and the keystroke is consumed.
        if (length >= DataFormats.smallBlock.getSize()) {
          this.getToolkit().beep();
          this.setText(result.substring(0, DataFormats.smallBlock.getSize()));
          this.setCaretPosition(caret);
          event.consume();
        } else {
          super.processKeyEvent(event);
        }
      } else {
        super.processKeyEvent(event);
      }
    } else {
      super.processKeyEvent(event);
    }
  }
}
