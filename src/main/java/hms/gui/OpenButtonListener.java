package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.TableModel;

/**
 * Opens the project in the selected row when the open button is clicked.
 */
class OpenButtonListener implements ActionListener
{
   final ProjectListBuilder builder;

   /**
    * Construct an instance of this class
    *
    * @param theBuilder ProjectListBuilder
    */
   OpenButtonListener(final ProjectListBuilder theBuilder)
   {
      builder = theBuilder;
   }

   /**
    * Listen for button click
    *
    * @param e       ActionEvent, not used
    */
   @Override
   @SuppressWarnings("unused")
   public void actionPerformed(final ActionEvent e)
   {
      // The view row is used as a model row; this holds while the table is neither sorted nor
      // filtered.
      final int row = builder.dialog.projectTable.getSelectedRow();
      // A value of -1 means nothing is selected, and then the click does nothing.
      if (row > -1)
      {
         final TableModel mdl = builder.dialog.projectTable.getModel();
         final String name = (String)mdl.getValueAt(row, 0);
         final String type = (String)mdl.getValueAt(row, 1);
         // Column 2 holds the entry id that ProjectListBuilder put there.
         final String filename = (String)mdl.getValueAt(row, 2);
         builder.dialog.openProject(name, type, filename);
      }
   }
}
