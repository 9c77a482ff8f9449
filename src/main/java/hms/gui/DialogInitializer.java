/*
 * Fills a ProjectDeleteDialog in place. It reads the open project through the dialog's project
 * manager and stores each component it builds in the dialog's own fields. It wires the buttons to
 * the dialog's methods applyOption, cancel and deleteProject. The layout nests a field grid, an
 * option column and a button row in a vertical box. The dialog is packed and shown only after all
 * of them are added.
 */
package hms.gui;

import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.SpacedGridLayout;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.data.DataFormats;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Builds and shows the delete project dialog: the project's name and description (read only), the
 * three options (keep the files, delete the project data, delete the whole project folder), and
 * the Delete and Close buttons.
 */
class DialogInitializer implements Runnable
{
    /**
     * The dialog being filled, set once by the constructor.
     */
    final ProjectDeleteDialog dialog;

    DialogInitializer(ProjectDeleteDialog deleteDialog)
    {
        dialog = deleteDialog;
    }

    /**
     * Must run on the event dispatch thread; it creates the fields that the dialog's button
     * handlers read. Nothing is shown when no project is open.
     */
    @Override
    public void run() {
	// A missing project manager and a manager with no open project are treated alike.
	final Project project = dialog.projectManager == null ? null : dialog.projectManager.project();
	if (project == null) {
	    // Returning here leaves every component field of the dialog as it was before this run.
	    dialog.closeDialog();
	    return;
	}
	dialog.setTitle(Messages.getText("DelPrj_Title"));
	dialog.setResizable(true);

	JLabel nameLabl = new JLabel(Messages.getText("DelPrj_Name_L") + " :");
	nameLabl.setHorizontalAlignment(SwingConstants.TRAILING);
	// The name field is sized from smallBlock and the description field from fullBlock. With the
	// grid spans below (three columns against six), the description gets the wider slot.
	dialog.nameField = new ValueField(project.name(), DataFormats.smallBlock.getSize());
	dialog.nameField.setMargin(new Insets(1, 4, 1, 1));
	// Both fields are read only, so the dialog shows which project the options act on but allows
	// no edits.
	dialog.nameField.setEditable(false);
	nameLabl.setLabelFor(dialog.nameField);

	JLabel descLabl = new JLabel(Messages.getText("DelPrj_Description_L") + " :");
	descLabl.setHorizontalAlignment(SwingConstants.TRAILING);
	dialog.descriptionField = new ValueField(project.description(), DataFormats.fullBlock.getSize());
	dialog.descriptionField.setMargin(new Insets(1, 4, 1, 1));
	dialog.descriptionField.setEditable(false);
	descLabl.setLabelFor(dialog.descriptionField);

	// The viewer button shows the whole description, read only.
	dialog.deleteButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
	// The button is made square, with the field's preferred height as its side. A field 22 pixels
	// tall gives a 22 by 22 button level with it.
	int iPrefHeight = (int)dialog.descriptionField.getPreferredSize().getHeight();
	dialog.deleteButton.setPreferredSize(new Dimension(iPrefHeight, iPrefHeight));
	dialog.deleteButton.setToolTipText(Messages.getText("DelPrj_Viewer"));
	dialog.deleteButton.addActionListener(dialog::deleteProject);

	JPanel fieldsPanel = new JPanel();
	// The 9 by 2 grid fits the Rectangles below, whose x runs 0 to 8 and y 0 to 1. Each label
	// takes two columns, the name three, the description six and the button the last one.
	fieldsPanel.setLayout(new SpacedGridLayout(new Dimension(9, 2), 1, 1));
	fieldsPanel.add(nameLabl, new Rectangle(0, 0, 2, 1));
	fieldsPanel.add(dialog.nameField, new Rectangle(2, 0, 3, 1));
	fieldsPanel.add(descLabl, new Rectangle(0, 1, 2, 1));
	fieldsPanel.add(dialog.descriptionField, new Rectangle(2, 1, 6, 1));
	fieldsPanel.add(dialog.deleteButton, new Rectangle(8, 1, 1, 1));

	// Keep starts selected, so pressing Delete without choosing another option applies the keep
	// option. The ButtonGroup allows one selected option at a time.
	dialog.keepOption = new JRadioButton(Messages.getText("DelPrj_Keep"), true);
	dialog.deleteDataOption = new JRadioButton(Messages.getText("DelPrj_DeleteData"));
	dialog.deleteAllOption = new JRadioButton(Messages.getText("DelPrj_DeleteAll"));
	dialog.optionGroup = new ButtonGroup();
	dialog.optionGroup.add(dialog.keepOption);
	dialog.optionGroup.add(dialog.deleteDataOption);
	dialog.optionGroup.add(dialog.deleteAllOption);
	// GridLayout(0, 1) stacks the options in one column with as many rows as are added.
	JPanel optionsPanel = new JPanel(new GridLayout(0, 1));
	optionsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getText("DelPrj_Options")));
	optionsPanel.add(dialog.keepOption);
	optionsPanel.add(dialog.deleteDataOption);
	optionsPanel.add(dialog.deleteAllOption);

	dialog.applyButton = new JButton(Messages.getText("DelPrj_Delete"));
	dialog.applyButton.setToolTipText(Messages.getText("DelPrj_Delete_TT"));
	dialog.applyButton.addActionListener(dialog::applyOption);
	dialog.closeButton = new JButton(Messages.getText("DelPrj_Cancel"));
	dialog.closeButton.setToolTipText(Messages.getText("DelPrj_Cancel_TT"));
	dialog.closeButton.addActionListener(dialog::cancel);
	JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
	buttonsPanel.add(dialog.applyButton);
	buttonsPanel.add(dialog.closeButton);

	// The vertical box stacks the field grid, the options and the buttons in that order.
	JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
	outerPanel.add(fieldsPanel);
	outerPanel.add(optionsPanel);
	outerPanel.add(buttonsPanel);
	outerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	dialog.getContentPane().add(outerPanel);
	// pack sizes the dialog before setLocationRelativeTo places it, since placing uses the size.
	// setVisible comes last so the dialog appears complete.
	dialog.pack();
	dialog.setLocationRelativeTo(dialog.getParent());
	dialog.setVisible(true);
    }
}
