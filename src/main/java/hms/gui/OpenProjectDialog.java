package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.model.ProjectManager;
import hms.model.ProjectOpener;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Allow the user to select the project to open
 */
public class OpenProjectDialog extends JDialog implements WizardListener,
                                                          ListSelectionListener
{
   protected ResultsTable projectTable;
   protected int selectedRow;
   protected ProjectManager projectManager;
   protected JButton browseButton;
   protected JButton openButton;
   protected JButton cancelButton;

   /**
    * Construct an instance of this class
    *
    * @param theParent       Frame
    * @param theProjectList  Project manager supplying the project list
    */
   public OpenProjectDialog(final Frame theParent,
                            final ProjectManager theProjectList)
   {
      // Created non-modal; ProjectListBuilder makes it modal just before showing it, so the
      // constructor never blocks.
      super(theParent, false); // not modal yet
      selectedRow = -1;
      projectManager = theProjectList;
      // Enables window events so processWindowEvent receives WINDOW_CLOSING.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
   }

   /**
    * Invoked to draw dialog contents and make visible
    */
   public void initAndShow()
   {
      // Building and showing run later on the event dispatch thread; because the dialog turns
      // modal there, that setVisible call blocks until the dialog closes.
      SwingUtilities.invokeLater(new ProjectListBuilder(this, this));
   }

   /**
    * Release the reference to the project manager
    */
   protected void releaseProjectManager()
   {
      projectManager = null;
   }

   /**
    * Hide dialog and release resources
    */
   protected void closeDialog()
   {
      setVisible(false);
      // The project manager is dropped before dispose, so onBrowse must not run after closeDialog
      // because it reads projectManager.
      releaseProjectManager();
      dispose();
   }

   /**
    * Let user select any project and open it
    *
    * @param e       ActionEvent
    */
   protected void onBrowse(final ActionEvent e)
   {
      JFileChooser jfc = new JFileChooser();
      ExtensionFileFilter ff = new ExtensionFileFilter();
      ff.addExtension("hms");
      ff.setDescription(Messages.getText("OpenPrj_PrjFiles") + " (*.hms)");
      jfc.addChoosableFileFilter(ff);
      jfc.setFileFilter(ff);
      jfc.setDialogTitle(Messages.getText("OpenPrj_SelectPrjFile"));
      // The chooser starts in the last project directory only if that directory still exists;
      // otherwise it keeps its own default.
      String prevdir = projectManager.programSettings().getOpenDirectory();
      File F = new File(prevdir);
      if (F.exists())
      {
         jfc.setCurrentDirectory(F);
      }
      int returnVal = jfc.showDialog(this,
                              Messages.getText("OpenPrj_Select"));
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
         // Only called if a file was selected (not Cancel)
         final String fullname = jfc.getSelectedFile().getPath();
         // The dialog closes right after the open request; a cancelled chooser leaves the dialog
         // open.
         new ProjectOpener().openProject(this, fullname);
         closeDialog();
      }
   }

   /**
    * Open the named project
    *
    * @param theName      Select project to open
    * @param theType      Unused
    * @param theFilename  Fully qualified filename
    */
   @SuppressWarnings("unused")
   protected void openProject(final String theName,
                              final String theType,
                              final String theFilename)
   {
      new ProjectOpener().openProject(this, theFilename);
      closeDialog();
   }

   /**
    * Close the dialog with no further processing
    *
    * @param e       Not used
    */
   @SuppressWarnings("unused")
   protected void onCancel(final ActionEvent e)
   {
      closeDialog();
   }

   /**
    * Enable the open button when a row is selected
    */
   final void updateButtonState()
   {
      // The table allows single selection only, so any nonzero count enables Open.
      if (projectTable.getSelectedRowCount() == 0)
      {
         openButton.setEnabled(false);
      }
      else
      {
         openButton.setEnabled(true);
      }
   }

   /**
    * Process window events
    *
    * @param e          Window event
    */
   @Override
   public void processWindowEvent(final WindowEvent e)
   {
      // Closing from the window frame goes through closeDialog like Cancel, so the project manager
      // is released; the event is not passed on.
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
      {
         closeDialog();
      }
      else
      {
         super.processWindowEvent(e);
      }
   }

   /**
    * @param item     values of the chosen row: name, type and filename
    * @param modelRow row within the table model
    */
   @Override
   @SuppressWarnings("unused")
   public void updateRows(final List<?> item, final int modelRow)
   {
      // Values arrive in column order name, type, filename as ProjectListBuilder fills the model;
      // the filename column holds the entry id.
      final String name = (String)item.get(0);
      final String type = (String)item.get(1);
      final String filename = (String)item.get(2);
      openProject(name, type, filename);
   }

   /**
    * Update the open button when the selection changes.
    *
    * @param e          ListSelectionEvent
    */
   @Override
   public void valueChanged(final ListSelectionEvent e)
   {
      updateButtonState();
   }
}
