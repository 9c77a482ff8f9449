/*
 * Builds and shows, on the event dispatch thread, the modal rename-project dialog: a read-only
 * panel with the open project's current name and description above an editable panel for the new
 * ones, then Rename and Cancel buttons. run stores each component in the RenameProjectDialog's
 * fields, which that dialog later reads in rename, caretUpdate and the editor openers. Button
 * listeners keep this task and reach the dialog through its dialog field when they fire, and the
 * new name field reports caret changes to the caret listener, which toggles Rename. The dialog's
 * projectManager must still be set when run executes, since the current project is read from it
 * first.
 */
package hms.gui;

import hms.Messages;
import hms.IconStore;
import hms.gui.dsspath.SpacedGridLayout;
import hms.model.Project;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * initializer to create the rename project window
 */
class RenameProjectInitTask implements Runnable {
    /** reference to encapsulating window */
    final RenameProjectDialog dialog;

    /** caret interface implementation */
    final RenameProjectDialog caretListener;

    /**
     * Constructor.<br><br>
     *
     * @param parent reference to owner window
     * @param caret implementation of CaretListener interface
     */
    RenameProjectInitTask(final RenameProjectDialog parent,
                          final RenameProjectDialog caret) {

        dialog = parent;
        caretListener = caret;

    } /* constructor */


    /**
     * Initialize and render the rename project window (performed in EDT).<br><br>
     */
    @Override
    public void run() {
        JLabel namelabel;
        JLabel desclabel;
        JLabel newnamelabel;
        JLabel newdesclabel;

        // dialog properties
        dialog.setTitle(Messages.getText("RenamePrj_Title"));
        dialog.setResizable(true);

        // current project name and description information
        final Project project = dialog.projectManager.project();
        // Current values appear in disabled fields painted with the dialog background, so they
        // read as plain text and cannot be edited; rename reads only the new fields.
        namelabel = new JLabel(Messages.getText("RenamePrj_Name_L") + " :");
        namelabel.setToolTipText(Messages.getText("RenamePrj_Name_TT"));
        namelabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // Sized from DataFormats.smallBlock, with a 4-pixel left margin so the text does not touch
        // the border.
        dialog.currentNameField = new JTextField(project.name(), DataFormats.smallBlock.getSize());
        dialog.currentNameField.setMargin(new Insets(1,4,1,1));
        dialog.currentNameField.setBackground(dialog.getBackground());
        dialog.currentNameField.setEnabled(false);
        namelabel.setLabelFor(dialog.currentNameField);

        desclabel = new JLabel(Messages.getText("RenamePrj_Description_L") + " :");
        desclabel.setToolTipText(Messages.getText("RenamePrj_Description_TT"));
        desclabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // The description fields use the wider fullBlock size.
        dialog.currentDescriptionField = new JTextField(project.description(), DataFormats.fullBlock.getSize());
        dialog.currentDescriptionField.setMargin(new Insets(1,4,1,1));
        dialog.currentDescriptionField.setBackground(dialog.getBackground());
        dialog.currentDescriptionField.setEnabled(false);
        desclabel.setLabelFor(dialog.currentDescriptionField);

        dialog.currentViewerButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));

        // The viewer button's max, min and preferred sizes copy the description field's heights as
        // squares, so it matches that field's row height.
        final int imgsize = (int) dialog.currentDescriptionField.getMaximumSize().getHeight();
        final int imgmin = (int) dialog.currentDescriptionField.getMinimumSize().getHeight();
        final int imgpref = (int) dialog.currentDescriptionField.getPreferredSize().getHeight();

        dialog.currentViewerButton.setMaximumSize(new Dimension(imgsize, imgsize));
        dialog.currentViewerButton.setMinimumSize(new Dimension(imgmin, imgmin));
        dialog.currentViewerButton.setPreferredSize(new Dimension(imgpref, imgpref));

        final int frameheight = (int) dialog.currentDescriptionField.getSize().getHeight();

        dialog.currentViewerButton.setSize(frameheight, frameheight);
        dialog.currentViewerButton.setToolTipText(Messages.getText("RenamePrj_Viewer"));
        dialog.currentViewerButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        dialog.currentViewerButton.setAlignmentY(Component.CENTER_ALIGNMENT);

        // This button opens the editor on the current description through openCurrentEditor.
        dialog.currentViewerButton.addActionListener(new RenameProjectOpenEditorListener(this));

        dialog.currentPanel = new JPanel();
        dialog.currentPanel.setBorder(BorderFactory.createTitledBorder(Messages.getText("RenamePrj_Current")));

        // using spaced grid layout for spacing
        dialog.currentPanel.setLayout(new SpacedGridLayout(new Dimension(9,2), 1, 1));

        // Each Rectangle gives x, y, width and height in the 9 by 2 grid: labels take columns 0 to
        // 1, the name field 2 to 4, the description field 2 to 7 and the viewer button column 8,
        // so the description row fills all nine columns.
        dialog.currentPanel.add(namelabel, new Rectangle(0,0,2,1));
        dialog.currentPanel.add(dialog.currentNameField, new Rectangle(2,0,3,1));
        dialog.currentPanel.add(desclabel, new Rectangle(0,1,2,1));
        dialog.currentPanel.add(dialog.currentDescriptionField, new Rectangle(2,1,6,1));
        dialog.currentPanel.add(dialog.currentViewerButton, new Rectangle(8,1,1,1));


        // new project name and description information
        newnamelabel = new JLabel(Messages.getText("RenamePrj_NameNew_L") + " :");
        newnamelabel.setToolTipText(Messages.getText("RenamePrj_NameNew_TT"));
        newnamelabel.setHorizontalAlignment(SwingConstants.TRAILING);
        dialog.newNameField = new JTextField("", DataFormats.smallBlock.getSize());
        dialog.newNameField.setMargin(new Insets(1,4,1,1));
        // Only the new name field has the caret listener; each caret move runs caretUpdate, which
        // enables Rename when the field holds text and disables it when the field is empty.
        dialog.newNameField.addCaretListener(caretListener);
        newnamelabel.setLabelFor(dialog.newNameField);

        newdesclabel = new JLabel(Messages.getText("RenamePrj_DescriptionNew_L") + " :");
        newdesclabel.setToolTipText(Messages.getText("RenamePrj_DescriptionNew_TT"));
        newdesclabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // The new description starts empty and has no listener, so it may stay blank.
        dialog.newDescriptionField = new JTextField("", DataFormats.fullBlock.getSize());
        dialog.newDescriptionField.setMargin(new Insets(1,4,1,1));
        newdesclabel.setLabelFor(dialog.newDescriptionField);

        dialog.newViewerButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));

        final int imgsize2 = (int) dialog.newDescriptionField.getMaximumSize().getHeight();
        final int imgmin2 = (int) dialog.newDescriptionField.getMinimumSize().getHeight();
        final int imgpref2 = (int) dialog.newDescriptionField.getPreferredSize().getHeight();

        dialog.newViewerButton.setMaximumSize(new Dimension(imgsize2, imgsize2));
        dialog.newViewerButton.setMinimumSize(new Dimension(imgmin2, imgmin2));
        dialog.newViewerButton.setPreferredSize(new Dimension(imgpref2, imgpref2));

        final int frameheight2 = (int) dialog.newDescriptionField.getSize().getHeight();

        dialog.newViewerButton.setSize(frameheight2, frameheight2);
        dialog.newViewerButton.setToolTipText(Messages.getText("RenamePrj_ViewerNew"));
        dialog.newViewerButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        dialog.newViewerButton.setAlignmentY(Component.CENTER_ALIGNMENT);

        // This button opens the editor on the new description through openNewEditor.
        dialog.newViewerButton.addActionListener(new RenameProjectOpenNewEditorListener(this));

        dialog.newPanel = new JPanel();
        dialog.newPanel.setBorder(BorderFactory.createTitledBorder(Messages.getText("RenamePrj_New")));

        // using spaced grid layout for spacing
        dialog.newPanel.setLayout(new SpacedGridLayout(new Dimension(9,2), 1, 1));

        // The new panel uses the same grid and the same cells as the current panel.
        dialog.newPanel.add(newnamelabel, new Rectangle(0,0,2,1));
        dialog.newPanel.add(dialog.newNameField, new Rectangle(2,0,3,1));
        dialog.newPanel.add(newdesclabel, new Rectangle(0,1,2,1));
        dialog.newPanel.add(dialog.newDescriptionField, new Rectangle(2,1,6,1));
        dialog.newPanel.add(dialog.newViewerButton, new Rectangle(8,1,1,1));

        dialog.renameButton = new JButton(Messages.getText("RenamePrj_Rename"));
        dialog.renameButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        dialog.renameButton.setToolTipText(Messages.getText("RenamePrj_Rename_TT"));
        // Rename starts disabled because the new name starts empty; caretUpdate enables it once
        // text is typed.
        dialog.renameButton.setEnabled(false);
        // rename checks again for an empty name, reporting a warning if so, and otherwise starts
        // the background rename and closes the dialog.
        dialog.renameButton.addActionListener(event -> dialog.rename());

        dialog.cancelButton = new JButton(Messages.getText("RenamePrj_Cancel"));
        dialog.cancelButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        dialog.cancelButton.setToolTipText(Messages.getText("RenamePrj_Cancel_TT"));
        // The cancel listener calls onCancel, which closes the dialog without renaming.
        dialog.cancelButton.addActionListener(new RenameProjectCancelListener(this));

        // dialog buttons
        final JPanel bottom = new JPanel();
        final FlowLayout bottomLayout = new FlowLayout();

        // Trailing alignment pushes Rename and Cancel to the right edge in a left-to-right locale.
        bottomLayout.setAlignment(FlowLayout.TRAILING);
        bottom.setLayout(bottomLayout);
        bottom.add(dialog.renameButton);
        bottom.add(dialog.cancelButton);

        final JPanel dialogCanvas = new JPanel();
        dialogCanvas.setLayout(new BoxLayout(dialogCanvas, BoxLayout.Y_AXIS));

        dialogCanvas.add(dialog.currentPanel);
        // Seven-pixel struts separate the current panel, the new panel and the button row.
        dialogCanvas.add(Box.createVerticalStrut(7));
        dialogCanvas.add(dialog.newPanel);
        dialogCanvas.add(Box.createVerticalStrut(7));
        dialogCanvas.add(bottom);
        dialogCanvas.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        dialog.getContentPane().add(dialogCanvas);
        // A fixed 420 by 245 size is set instead of pack; the dialog is resizable, so the user can
        // enlarge it.
        dialog.setSize(420, 245);
        // Modal is set before setVisible, so setVisible(true) does not return until the dialog is
        // hidden; showing must stay the last step.
        dialog.setModal(true);
        // Enter in the dialog triggers Rename as the default button.
        dialog.getRootPane().setDefaultButton(dialog.renameButton);

        dialog.setLocationRelativeTo(dialog.getParent());
        dialog.setVisible(true);

    } /* run */

} /* RenameProjectInitTask */
