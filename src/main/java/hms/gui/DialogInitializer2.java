/*
 * Builds the description dialog's widgets, stores them in the dialog's protected fields, lays them
 * out and shows the dialog. showLater queues it on the event dispatch thread. The three button
 * listeners hold this initializer and reach the dialog through its dialog field. Because the
 * dialog is made modal just before it is shown, run() blocks until close() hides it.
 */
package hms.gui;

import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.SpacedGridLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Builds and shows the description dialog.
 */
class DialogInitializer2 implements Runnable
{
    /**
     * This is the dialog that run() fills in. The button listeners call back into it through this
     * reference.
     */
    final ItemDescriptionDialog dialog;

    DialogInitializer2(ItemDescriptionDialog itemdescriptiondialog)
    {
        dialog = itemdescriptiondialog;
    }

    public void run() {
	dialog.setTitle(dialog.buildTitle());				// set component-based title
	dialog.setResizable(true);							// allow dialog resizing
	
	JLabel nameLabl = new JLabel(Messages.getText("CompDescEditor_Name") + " :");
	nameLabl.setToolTipText(Messages.getText("CompDescEditor_Name_TT"));
	nameLabl.setHorizontalAlignment(SwingConstants.TRAILING);
	
	// This assignment must happen before any button is pressed, because onOpenViewer reads this
	// label's text.
	dialog.nameLabel = new JLabel(dialog.getComponentName());
	nameLabl.setLabelFor(dialog.nameLabel);
	
	JLabel descLabl = new JLabel(Messages.getText("CompDescEditor_Desc") + " :");
	descLabl.setToolTipText(Messages.getText("CompDescEditor_Desc_TT"));
	descLabl.setHorizontalAlignment(SwingConstants.TRAILING);
	
	// The field is prefilled with the target's current description, and onApprove later reads its
	// text back.
	dialog.descriptionField	= new ValueField(dialog.getComponentDescription(), DataFormats.fullBlock.getSize());
	dialog.descriptionField.setMargin(new Insets(1, 4, 1, 1));
	descLabl.setLabelFor(dialog.descriptionField);
	
	dialog.viewerButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
	// The three heights are read from the field so the viewer button can be sized as a square that
	// matches the field's row height.
	int iMaxHeight	= (int)dialog.descriptionField.getMaximumSize().getHeight();
	int iMinHeight	= (int)dialog.descriptionField.getMinimumSize().getHeight();
	int iPrefHeight	= (int)dialog.descriptionField.getPreferredSize().getHeight();
	dialog.viewerButton.setMaximumSize(new Dimension(iMaxHeight, iMaxHeight));
	dialog.viewerButton.setMinimumSize(new Dimension(iMinHeight, iMinHeight));
	dialog.viewerButton.setPreferredSize(new Dimension(iPrefHeight, iPrefHeight));
	iMaxHeight = (int)dialog.descriptionField.getSize().getHeight();
	dialog.viewerButton.setSize(iMaxHeight, iMaxHeight);
	dialog.viewerButton.setToolTipText(Messages.getText("CompDescEditor_Viewer"));
	dialog.viewerButton.setAlignmentX(0.5F);
	dialog.viewerButton.setAlignmentY(0.5F);
	// Each listener receives this initializer rather than the dialog, and it reaches the dialog
	// through the dialog field.
	dialog.viewerButton.addActionListener(new ViewerButtonListener3(this));
	
	dialog.approveButton = new JButton(Messages.getText("CompDescEditor_Approve"));
	dialog.approveButton.setAlignmentY(0.5F);
	dialog.approveButton.setToolTipText(Messages.getText("CompDescEditor_Approve_TT"));
	dialog.approveButton.addActionListener(new ApproveButtonListener(this));
	
	dialog.cancelButton = new JButton(Messages.getText("CompDescEditor_Cancel"));
	dialog.cancelButton.setAlignmentY(0.5F);
	dialog.cancelButton.setToolTipText(Messages.getText("CompDescEditor_Cancel_TT"));
	dialog.cancelButton.addActionListener(new CancelButtonListener5(this));
	
	JPanel fieldsPanel = new JPanel();
	// The rectangle spans below fit a 9 by 2 grid. Both labels take columns 0 to 1, the name takes
	// columns 2 to 4, the field takes columns 2 to 7 and the viewer button takes column 8.
	fieldsPanel.setLayout(new SpacedGridLayout(new Dimension(9, 2), 1, 1));
	fieldsPanel.add(nameLabl, new Rectangle(0, 0, 2, 1));
	fieldsPanel.add(dialog.nameLabel, new Rectangle(2, 0, 3, 1));
	fieldsPanel.add(descLabl, new Rectangle(0, 1, 2, 1));
	fieldsPanel.add(dialog.descriptionField, new Rectangle(2, 1, 6, 1));
	fieldsPanel.add(dialog.viewerButton, new Rectangle(8, 1, 1, 1));
	
	JPanel buttonsPanel = new JPanel();
	FlowLayout foo = new FlowLayout();
	foo.setAlignment(FlowLayout.TRAILING);
	buttonsPanel.setLayout(foo);
	buttonsPanel.add(dialog.approveButton);
	buttonsPanel.add(dialog.cancelButton);
	
	JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new GridBagLayout());
	GridBagConstraints fieldsGC;
	(fieldsGC = new GridBagConstraints()).gridx = 0;
	fieldsGC.gridy = 0;
	fieldsGC.weightx = 1.0D;
	fieldsGC.weighty = 1.0D;
	fieldsGC.anchor = GridBagConstraints.NORTH;
	fieldsGC.fill = GridBagConstraints.BOTH;
	outerPanel.add(fieldsPanel, fieldsGC);
	GridBagConstraints buttonsGC;
	(buttonsGC = new GridBagConstraints()).gridx = 0;
	buttonsGC.gridy = 2;
	buttonsGC.anchor = GridBagConstraints.CENTER;
	buttonsGC.fill = GridBagConstraints.HORIZONTAL;
	buttonsGC.insets = new Insets(5, 0, 0, 0);
	outerPanel.add(buttonsPanel, buttonsGC);
	outerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	dialog.getContentPane().add(outerPanel);
	dialog.setSize(420, 145);
	// The constructor created the dialog as non-modal. Switching to modal here makes the following
	// setVisible(true) block until the dialog is hidden.
	dialog.setModal(true);
	// Pressing Enter triggers approve, which applies the description and closes the dialog.
	dialog.getRootPane().setDefaultButton(dialog.approveButton);
	dialog.setLocationRelativeTo(dialog.getParent());
	dialog.setVisible(true);
    }
}
