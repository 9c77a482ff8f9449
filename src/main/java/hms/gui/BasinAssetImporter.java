package hms.gui;

import hms.model.basin.BasinModel3;
import hms.model.basin.BasinModel2;
import hms.model.data.DataSource2;
import hms.task.DataRegistrationTask;
import hms.task.DeleteTask;
import hms.task.ModelWriteTask;
import hms.util.EventBus;
import hms.NodeType;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Prompt user for the handing of components in a basin.
 * Components can be imported or ignored.
 * Imported components can be references to an external source
 * or localized into this model.
 */
public class BasinAssetImporter extends JDialog
                                implements ActionListener
{
   BasinModel3 basin;
   private File file;

   JRadioButton importButton;
   JRadioButton ignoreButton;
   JRadioButton createButton;
   JRadioButton referenceButton;
   JRadioButton localizeButton;

   /**
    * Construct an instance of this class
    *
    * @param theParent        Frame
    * @param theBasin         BasinModel3
    * @param theFile          File
    */
   public BasinAssetImporter(final Frame theParent,
                             final BasinModel3 theBasin,
                             final File theFile)
   {
      super(theParent);
      basin = theBasin;
      file = theFile;
      // Window events are enabled so that WINDOW_CLOSING reaches processWindowEvent and the basin
      // is discarded.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
   }

   /**
    * Invoked to draw dialog contents and make visible
    */
   public void initAndShow()
   {
      // Building and showing happen later on the event dispatch thread; the radio button fields
      // stay null until then.
      SwingUtilities.invokeLater(new ImportOptionsBuilder(this, this));
   }

   /**
    * Perform specified handling of any imported components
    */
   private void applyHandling()
   {
      setVisible(false);
      DataSource2 ds = null;
      // This reference is only for collecting statistics; release sits in finally, so it runs even
      // if collection throws.
      final BasinModel2 bm = basin.acquireModel();
      try
      {
         ds = bm.collectStatistics();
      }
      finally
      {
         basin.release();
      }
      // When ds is null, no task is submitted for any choice and the dialog just closes.
      if (importButton.isSelected())
      {
         if (referenceButton.isSelected() && ds != null)
         {
            // The write holds its own reference to the model, let go by the task queued after it.
            final ModelWriteTask wmt = new ModelWriteTask(basin.acquireModel(), file, ds);
            // Reference and localize both write the model and differ only in the overwrite flag:
            // false here, true below.
            wmt.setOverwrite(false);
            EventBus.submitSerial(wmt);
            EventBus.submitSerial(basin::release);
         }
         else if (localizeButton.isSelected() && ds != null)
         {
            final ModelWriteTask wmt = new ModelWriteTask(basin.acquireModel(), file, ds);
            wmt.setOverwrite(true);
            EventBus.submitSerial(wmt);
            EventBus.submitSerial(basin::release);
         }
      }
      else if (createButton.isSelected() && ds != null)
      {
         EventBus.submitSerial(new DataRegistrationTask(ds));
      }
      else if (ignoreButton.isSelected())
      {
         // nothing to do
      }
      // Disposed on every path, including ignore.
      dispose();
   }

   /**
    * Discard the imported basin
    */
   private void cancelImport()
   {
      setVisible(false);
      // Cancel and window close both delete the basin by name, so closing the dialog without
      // continuing never keeps the import.
      final String name = basin.getNameSync();
      EventBus.submitSerial(new DeleteTask(NodeType.BASIN, name));
      dispose();
   }

   /**
    * Called when a button is pressed
    *
    * @param e       ActionEvent
    */
   @Override
   public void actionPerformed(final ActionEvent e)
   {
      // Commands are set in ImportOptionsBuilder. Import enables the reference/localize choice;
      // ignore and create disable it, since it applies only to importing.
      if (e.getActionCommand().equals("continue"))
      {
         applyHandling();
      }
      else if (e.getActionCommand().equals("cancel"))
      {
         cancelImport();
      }
      else if (e.getActionCommand().equals("import"))
      {
         referenceButton.setEnabled(true);
         localizeButton.setEnabled(true);
      }
      else if (e.getActionCommand().equals("ignore"))
      {
         referenceButton.setEnabled(false);
         localizeButton.setEnabled(false);
      }
      else if (e.getActionCommand().equals("create"))
      {
         referenceButton.setEnabled(false);
         localizeButton.setEnabled(false);
      }
   }

   /**
    * Process window closing
    *  @param e          WindowEvent
    */
   @Override
   public void processWindowEvent(final WindowEvent e)
   {
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
      {
         // Closing the window counts as cancel: the basin is deleted and the event is not passed
         // on.
         cancelImport();
      }
      else
      {
      super.processWindowEvent(e);
      }
   }
}
