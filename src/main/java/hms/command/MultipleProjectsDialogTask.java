/*
 * Shows an error dialog with the given message and title, waits two seconds, then raises it to the
 * front; BaseCommand queues it when a directory holds several project files.
 */
package hms.command;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import rma.swing.WindowUtilities;

class MultipleProjectsDialogTask implements Runnable
{
  final String message;
  final String title;
  final BaseCommand owner;

  MultipleProjectsDialogTask(BaseCommand owner, String message, 
      String title)
  {
    this.owner = owner;
    this.message = message;
    this.title = title;
  }

  public void run()
  {
    JOptionPane optionPane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);
    JDialog dialog = optionPane.createDialog(
        null, title);
    // Non-modal, so setVisible returns at once and the wait and raise can follow.
    dialog.setModal(false);
    dialog.setVisible(true);
    try {
      // Wait before bringing the dialog to the front
      Thread.sleep(2000);
    } catch (InterruptedException e)
    {
    }
    WindowUtilities.toFront(dialog);
  }

}
