package hms.gui;

import hms.model.ProjectManager;
import hms.util.EventBus;
import hms.task.DeleteProjectTask;
import hms.gui.dsspath.ValueField;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Dialog for deleting a HEC-HMS Project.
 */
public class ProjectDeleteDialog extends javax.swing.JDialog
{
   /**
    * Project to be deleted.
    */
   ProjectManager projectManager;

   /**
    * Field for the project name.
    */
   ValueField nameField;

   /**
    * Field for the project description.
    */
   ValueField descriptionField;

   /**
    * Delete button.
    */
   JButton deleteButton;

   /**
    * The radio button to keep the project files.
    */
   JRadioButton keepOption;

   /**
    * The radio button to delete the project data.
    */
   JRadioButton deleteDataOption;

   /**
    * The radio button to delete the entire project.
    */
   JRadioButton deleteAllOption;

   /**
    * Button group for the three radio buttons.
    */
   ButtonGroup optionGroup;

   /**
    * Button to apply the selected option to the project.
    */
   JButton applyButton;

   /**
    * Button to close the dialog.
    */
   JButton closeButton;

   /**
    * Constructor.
    * @param parent  parent frame
    * @param projectManager manager for the project to be deleted.
    */
   public ProjectDeleteDialog(Frame parent,
   	                          ProjectManager projectManager)
   {
      // false makes the dialog modeless, so the parent window stays usable while it is open.
      super(parent, false);

      this.projectManager = projectManager;

      // Window events must be enabled for processWindowEvent below to receive window closing.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
   }

   /**
    * Show the dialog window.
    */
   public void showDialog()
   {
     // Building runs later on the event dispatch thread; showDialog returns before the dialog
     // appears.
     SwingUtilities.invokeLater(new DialogInitializer(this));
   }

   /**
    * Release the project.
    */
   protected void releaseProject()
   {
      // Dropping the reference lets the project manager be released once the dialog closes.
      projectManager = null;
   }

   /**
    * Close the dialog.
    */
   protected void closeDialog()
   {
      // Hide first, then release the project, then dispose; after this the dialog must not touch
      // projectManager.
      setVisible(false);
      releaseProject();
      dispose();
   }

   /**
    * Delete the selected project.
    * @param event  event, if any.
    */

  protected void deleteProject(ActionEvent event)
  {
    Object o = null;

    // Runs with whatever nameField and descriptionField hold at call time, which may be null.
    DescriptionDialog creator = new DescriptionDialog(this, descriptionField, nameField.getText(), hms.Messages.getString("DelPrj_PrjDesc"));
    try {
      creator.build();
      creator.setEditable(false);
    }
    catch(NullPointerException xx)
    {
        // A NullPointerException from building is swallowed, so this method gives no failure
        // signal.
        ;
    }
  }

   /**
    * Deletes the files for the project.
    * @param event  event.
    */
   protected void applyOption(ActionEvent event)
   {
      // Read the fields from the dialog.
      boolean deleteFolder ;
      // With no radio button selected both flags stay false, the same as keeping the files.
      boolean deleteCompute = false;

     deleteFolder = false;
     deleteCompute = false;

     if (keepOption.isSelected()) {
       deleteFolder = false;
       deleteCompute = false;
     }
     // Checks run in order, so if several buttons were selected the last one wins; the ButtonGroup
     // normally allows just one.
     if (deleteDataOption.isSelected()) {
       deleteFolder = true;
       deleteCompute = false;
     }
     if (deleteAllOption.isSelected()) {
       deleteFolder = true;
       deleteCompute = true;
     }

     // The task gets only the two flags, not this dialog's project manager.
     EventBus.execute(new DeleteProjectTask(deleteFolder, deleteCompute));

     // Close the dialog.
       closeDialog();
    }

   /**
    * Process window events from this dialog.  We need to
    * intercept window closing events to properly destroy the
    * dialog.  The default would simply be to close the dialog
    * without destroying it.
    * @param event  window event.
    */
   @Override
   public void processWindowEvent(WindowEvent event)
   {
      // Closing goes through closeDialog so the project is released and the window disposed,
      // rather than only hidden.
      if (event.getID() == WindowEvent.WINDOW_CLOSING)
         closeDialog();
      else
         super.processWindowEvent(event);
   }

   /**
    * Close this dialog.
    * @param event  event, if any.
    */
   protected void cancel(ActionEvent event)
   {
      // Cancel releases and disposes exactly as the window close box does.
      closeDialog();
   }
}
