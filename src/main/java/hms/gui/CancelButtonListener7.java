package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes clicks on the cancel button to the dialog.
 */
class CancelButtonListener7 implements ActionListener
{
   final ProjectListBuilder builder;

   /**
    * Construct an instance of this class
    *
    * @param theBuilder ProjectListBuilder
    */
   CancelButtonListener7(final ProjectListBuilder theBuilder)
   {
      builder = theBuilder;
   }

   /**
    * Listen for button click
    *
    * @param e       ActionEvent
    */
   @Override
   public void actionPerformed(final ActionEvent e)
   {
      // Cancel closes without opening anything; closeDialog also releases the project manager.
      builder.dialog.onCancel(e);
   }
}
