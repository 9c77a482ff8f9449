package hms;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Class that shows a note message inside a popup window.
 *
 */
class NotePopupTask implements Runnable {

  private final String message;

  /**
   * Constructor.
   *
   * @param message the message to display on the popup window
   */
  NotePopupTask(final String message) {
    // HTML lets the dialog wrap text at 200 pixels; CRLF and LF line breaks become <br /> tags.
    this.message = "<html><body><p style='width: 200px;'>" + message.replaceAll("(\r\n|\n)", "<br />") + "</p></body></html>";
  }

  @Override
  public void run() {
    // Parents the dialog on the first open frame, or on no frame when none exists.
    final Frame[] frames = Frame.getFrames();
    JOptionPane.showMessageDialog(frames.length > 0 ? frames[0] : null, message, Messages.getText("ErrPr_Note"), JOptionPane.INFORMATION_MESSAGE);
  }
}
