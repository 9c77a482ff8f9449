/*
 * Runs a three-step Swing dialog that takes an element type, a shapefile and one of its field
 * names, and hands them to a GisFeatureImportTask. WizardPanelBuilder builds the cards and buttons
 * on the event thread and writes them into this dialog's protected fields. Its listeners then call
 * goNext, goBack, browseFile and closeWindow. The step counter (0 type, 1 file, 2 field) must move
 * in lockstep with the CardLayout, which goNext and goBack advance with next and previous. mode 0
 * selects the Georef titles, match-by-name without overwrite, and the georeference manager slot;
 * any other value selects the Import ones.
 */
package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.Strings;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.task.GisFeatureImportTask;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class GisFeatureWizard extends hms.gui.BaseDialog {
    
    /**
     * Records field-read and import failures at SEVERE and a missing projection at INFO.
     */
    private static Logger logger = Logger.getLogger(GisFeatureWizard.class.getName());
    
    /**
     * Package-private so WizardPanelBuilder can count its elements; it is also passed to the
     * import task and to GisImportRunner.
     */
    BasinModel3 basin;
    /**
     * Set when leaving step 0 by matching the combo text; if the text matches none of the three
     * labels, the earlier value is kept.
     */
    private ElementType elementType;
    /**
     * Built from the path field on entering step 2 and cleared on returning to step 0; runImport
     * reads it.
     */
    private java.io.File file;
    /**
     * Names read from file, sorted in place before they fill the field list.
     */
    private List<String> fieldNames;
    /**
     * Taken from the list when Finish is pressed, and reset to an empty string when stepping back
     * to the file card.
     */
    private String selectedField;

    /**
     * Created by WizardPanelBuilder with cards added in the order ElementType, FileName,
     * FieldDefn, which is the order that step counts.
     */
    protected java.awt.Container cardPanel;
    protected java.awt.CardLayout cardLayout;
    /**
     * Holds 0, 1 or 2 for the visible card; WizardPanelBuilder starts it at 0, goNext raises it,
     * and goBack and failFieldRead lower it.
     */
    protected int step;
    protected javax.swing.JPanel elementPanel;
    protected javax.swing.JPanel filePanel;
    protected javax.swing.JPanel fieldPanel;

    /**
     * Its item strings are compared in goNext against the same message strings that filled it, so
     * the labels and the keys must stay identical.
     */
    protected javax.swing.JComboBox<String> elementTypeCombo;
    /**
     * Free text; goNext turns whatever it holds into a File, whether typed in or filled by
     * browseFile.
     */
    protected javax.swing.JTextField filePathField;
    protected javax.swing.JButton browseButton;
    protected javax.swing.JList<String> fieldList;
    
    /**
     * 0 selects the Georef texts and behaviour; any other value selects the Import ones.
     */
    protected int mode;

    /**
     * nextButton reads Finish on step 2, and all three buttons are disabled while runImport runs.
     */
    protected javax.swing.JButton backButton;
    protected javax.swing.JButton nextButton;
    protected javax.swing.JButton cancelButton;

    /**
     * Constructor for the GisFeatureWizard object.
     */
    public GisFeatureWizard(Frame owner, BasinModel3 basin, int type) {

        super(owner);
        // Enabling the window event mask lets processWindowEvent receive activation and closing
        // events even with no window listener registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.basin = basin;
        mode = type;
    }

    /**
     * Constructor for the GisFeatureWizard object.
     */
    public GisFeatureWizard(Dialog owner, BasinModel3 basin, int type) {

        super(owner);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.basin = basin;
        mode = type;
    }

    /**
     * Constructor for the GisFeatureWizard object.
     */
    public GisFeatureWizard(BasinModel3 basin, int type) {

        // No owner is passed here; the event mask is still enabled so processWindowEvent works the
        // same way.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.basin = basin;
        mode = type;
    }

    /**
     * Builds and shows the wizard on the event dispatch thread.
     */
    public void showDialog() {
        // invokeLater queues the build on the event thread and returns at once. Every component
        // field stays null until that run, so the listeners that use them only exist after it.
        javax.swing.SwingUtilities.invokeLater(new WizardPanelBuilder(this));
    }

    /** Brings up the File Chooser Dialog so that the user can select a Shape file */
    protected void browseFile() {

        // The chooser opens in the directory stored after the last approved choice; a null value
        // gives the chooser's default directory.
        String lastDir = ProjectDataRegistry.getSettings().getLastDirectory();

        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(lastDir);
        // With the accept-all filter off, only directories and files whose extension is shp, in
        // any case, are listed.
        chooser.setAcceptAllFileFilterUsed(false);
        javax.swing.filechooser.FileNameExtensionFilter filter
                = new javax.swing.filechooser.FileNameExtensionFilter("SHP (*.shp)", "shp");

        chooser.addChoosableFileFilter(filter);
        chooser.setDialogTitle(Messages.getString("GisFeatureWiz_FileName_ChooserTitle"));

        // Fixed 600 by 400 minimum and preferred size for the chooser.
        java.awt.Dimension dimension = new java.awt.Dimension(600, 400);
        chooser.setMinimumSize(dimension);
        chooser.setPreferredSize(dimension);

        int result = chooser.showDialog(this, Messages.getString("GisFeatureWiz_FileName_ChooserSelect"));

        // Cancel or close leaves the path field and the stored directory unchanged. For example,
        // approving streams.shp inside folder gis writes its full path into the field and stores
        // the path of gis as the new last directory.
        if (result == JFileChooser.APPROVE_OPTION) {

            File selectedFile = chooser.getSelectedFile();
            String fullName = selectedFile.getPath();
            filePathField.setText(fullName);

            String dir = selectedFile.getParent();
            ProjectDataRegistry.getSettings().setLastDirectory(dir);
        }
    }

    /**
     * Moves the wizard panel to the previous step.
     */
    final void goBack() {
        // The decrement comes first, so the branches test the step being returned to: leaving the
        // file card lands on 0, leaving the field card lands on 1.
        step--;
        if (step == 0) {
            backButton.setEnabled(false);
            if (mode == 0) {
                setTitle(Messages.getString("GisFeatureWizType_TitleGeoref"));
            } else {
                setTitle(Messages.getString("GisFeatureWizType_TitleImport"));
            }
            // Dropping the file on the first card means it is rebuilt from the path field the next
            // time step 2 is entered.
            file = null;
        }

        if (step == 1) {
            if (mode == 0) {
                setTitle(Messages.getString("GisFeatureWizFile_TitleGeoref"));
            } else {
                setTitle(Messages.getString("GisFeatureWizFile_TitleImport"));
            }
            // Clears the earlier choice so Finish always reads a fresh selection from the list.
            selectedField = "";
        }

        // Restores the Next label, because only step 2 shows Finish.
        nextButton.setText(Messages.getString("GisFeatureWizNext"));
        nextButton.setToolTipText(Messages.getString("GisFeatureWizNextTT"));

        // Moves one card back, which matches the decremented step.
        cardLayout.previous(cardPanel);
    }

    /**
     * Moves the wizard panel to the next step
     */
    final void goNext() {
        // Step 2 here means Finish was pressed. With no field selected, for example an empty list
        // where setSelectedIndex(0) selected nothing, the error is shown and the step stays at 2.
        if (step == 2) {
            selectedField = fieldList.getSelectedValue();
            if (selectedField == null) {
                JOptionPane.showMessageDialog(this, Messages.getString("GisFeatureWiz_FieldDefn_ErrorMessage"),
                        Messages.getString("GisFeatureWiz_FieldDefn_ErrorTitle"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            } else {
                // runImport always ends by closing the window.
                runImport();
            }
        }
        // The increment comes before the checks, so they test the step being entered: 1 from the
        // type card, 2 from the file card.
        step++;

        if (step == 2) {
            nextButton.setText(Messages.getString("GisFeatureWizFinish"));

            if (mode == 0) {
                setTitle(Messages.getString("GisFeatureWizField_TitleGeoref"));
                nextButton.setToolTipText(Messages.getString("GisFeatureWizFinishTT_Georef"));
            } else {
                setTitle(Messages.getString("GisFeatureWizField_TitleImport"));
                nextButton.setToolTipText(Messages.getString("GisFeatureWizFinishTT_Import"));
            }

            // Add the field list
            try {

                // The path text is read only now, so any edit made on the file card up to the Next
                // press is used.
                file = new java.io.File(filePathField.getText());
                fieldNames = BasinFileLocator.readStringFieldNames(file);

                // Sort the list
                java.util.Collections.sort(fieldNames, DataUtil.getNameComparator());

                // The cast relies on WizardPanelBuilder creating the list with a DefaultListModel.
                javax.swing.DefaultListModel model = (javax.swing.DefaultListModel) fieldList.getModel();
                // Clears names left from an earlier visit to this card.
                model.clear();
                for (String fieldName : fieldNames) {
                    model.addElement(fieldName);
                }
                // Preselects the first sorted name so Finish works without a click when at least
                // one field exists.
                fieldList.setSelectedIndex(0);

            } catch (FileNotFoundException e) {
                // On a read failure the error is shown and the wizard stays on the file step.
                failFieldRead(e);
                return;
            } catch (IOException e) {
                // A FileNotFoundException is also an IOException; both catches lead to the same
                // recovery.
                failFieldRead(e);
                return;
            }
        }

        // Maps the chosen label to an ElementType by exact string comparison, for example the
        // Reaches label gives ElementType.REACH.
        if (step == 1) {
            if (mode == 0) {
                setTitle(Messages.getString("GisFeatureWizFile_TitleGeoref"));
            } else {
                setTitle(Messages.getString("GisFeatureWizFile_TitleImport"));
            }
            // Assumes an item is selected; WizardPanelBuilder disables Next when the combo is
            // empty.
            String type = (String) elementTypeCombo.getSelectedItem();
            if (type.compareTo(Messages.getString("GisFeatureWiz_ElemType_Subbasins")) == 0) {
                elementType = ElementType.SUBBASIN;
            } else if (type.compareTo(Messages.getString("GisFeatureWiz_ElemType_Reaches")) == 0) {
                elementType = ElementType.REACH;
            } else if (type.compareTo(Messages.getString("GisFeatureWiz_ElemType_Reservoirs")) == 0) {
                elementType = ElementType.RESERVOIR;
            }
        }

        // Any step above 0 can go back.
        backButton.setEnabled(true);
        // Shows the card for the new step.
        cardLayout.next(cardPanel);
    }

    /**
     * Reports a failed field read and returns the wizard to the file step.
     */
    private void failFieldRead(IOException e) {
        // The supplier builds the log text only if SEVERE is logged.
        logger.log(Level.SEVERE, e, e::getMessage);
        JOptionPane.showMessageDialog(this, e.toString(),
                Messages.getString("GisFeatureWiz_FieldDefn_ErrorTitle"), JOptionPane.ERROR_MESSAGE);
        // Undoes the increment made in goNext so step matches the file card, which stays shown
        // because goNext returns before cardLayout.next.
        step--;
        // goNext already set Finish for step 2, so the Next label and tooltip are put back.
        nextButton.setText(Messages.getString("GisFeatureWizNext"));
        nextButton.setToolTipText(Messages.getString("GisFeatureWizNextTT"));
        setTitle(Messages.getString(mode == 0 ? "GisFeatureWizFile_TitleGeoref" : "GisFeatureWizFile_TitleImport"));
    }

    /**
     * Called from goNext when Finish is pressed. It disables every button and marks the dialog
     * busy, sets the task flags by mode, and then closes the window in every case: after the
     * import, after a missing projection, or after a shown exception.
     */
    private void runImport() {

        // Disable buttons
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        cancelButton.setEnabled(false);

        setBusy(true);

        try {

            GisFeatureImportTask task = new GisFeatureImportTask(basin, elementType, file, selectedField);

            // The two modes differ only in these two task flags.
            if (mode == 0) {
                task.setMatchByName(true);
                task.setOverwrite(false);
            } else {
                task.setMatchByName(false);
                task.setOverwrite(true);
            }

            try {
                Optional<GisFeatureImportTask> optTask = java.util.Optional.of(task);
                // Reads the projection text for the shapefile path; when it is null, the import is
                // skipped and the user is told instead.
                String wkt = Strings.getWkt(file.toString());
                
                // Handle null.
                if (wkt != null) {
                    GisImportRunner.run(basin, wkt, optTask);

                }
                else {
                    logger.info( () -> "wkt is null");
                    JOptionPane.showMessageDialog(this, "The shapefile has no projection information.",
                            "Import Error", JOptionPane.ERROR_MESSAGE);
                    
                }
 
            }  catch (Exception e) {
                // Any exception from reading the projection or running the import is logged and
                // shown, not rethrown, so the finally block still runs.
                logger.log(Level.SEVERE, e, e::getMessage);
                JOptionPane.showMessageDialog(this, e.toString(), "Import Error", JOptionPane.ERROR_MESSAGE);
            }


        } finally {
            // Clears the busy state before closing, whatever the outcome.
            setBusy(false);
            closeWindow();
        }
    }

    /**
     * Notifies the dialog manager according to the wizard's mode.
     */
    @Override
    public void releaseResources() {
        // Clears the dialog manager slot that matches mode, so the slot must match the mode the
        // wizard was created with.
        if (mode == 0) {
            Hms.hmsDialogManager().clearGeoreferenceWizard();
        } else {
            Hms.hmsDialogManager().clearImportWizard();
        }
    }

    /**
     * Handles window activation and closing events.  The method overrides the base
     * class method to handle special dialog event requirements.
     *
     * @param e WindowEvent
     */
    @Override
    public void processWindowEvent(WindowEvent e) {
        // On activation the wizard and every visible window it owns are raised, keeping child
        // dialogs above it; the event then goes to the default handling.
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            toFront();
            java.awt.Window[] win = getOwnedWindows();
            if (win.length > 0) {
                for (int idx = 0; idx < win.length; idx++) {
                    if (win[idx].isVisible()) {
                        win[idx].toFront();
                    }
                }
            }
            super.processWindowEvent(e);
        } 
        else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Closing goes through closeWindow instead of the base handling, so the title-bar
            // close acts the same as Cancel.
            closeWindow();
        } 
        else {
            super.processWindowEvent(e);
        }
    }

}
