package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes clicks on the browse button to the dialog.
 */
class BrowseButtonListener implements ActionListener
{
   final ProjectListBuilder builder;

   /**
    * Construct an instance of this class
    *
    * @param theBuilder ProjectListBuilder
    */
   BrowseButtonListener(final ProjectListBuilder theBuilder)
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
      // Uses the builder's final dialog field, which is the dialog the builder filled.
      builder.dialog.onBrowse(e);
   }

}
