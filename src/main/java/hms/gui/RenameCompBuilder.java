/*
 * Builds and shows, on the event dispatch thread, the modal dialog in which a component's name and
 * description are edited. run fills the dialog's nameField, descriptionField and button fields,
 * lays them out, and wires each button to a small listener that keeps this builder and calls back
 * into the dialog through its dialog field when clicked. The name field's document gets the
 * listener passed in, and the dialog is sized, made modal and shown last, so every field is set
 * before any event can reach it.
 */
package hms.gui;

import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * initializer to create the rename component window
 */
class RenameCompBuilder implements Runnable {
    /** reference to encapsulating window */
    final ItemPropertiesDialog dialog;

    /** document listener implementation for the name field */
    final ItemPropertiesDialog listener;

    /**
     * Constructor.<br><br>
     *
     * @param parent handle to encapsulating window
     * @param caret document listener implementation for the name field
     */
    RenameCompBuilder(final ItemPropertiesDialog parent,
                      final ItemPropertiesDialog caret) {

        dialog = parent;
        listener = caret;

    } /* constructor */


    /**
     * Initialize and render the rename component window (performed in EDT).<br><br>
     */
    @Override
    public void run() {

        JLabel promptname = null;
        JLabel promptdesc = null;

        /* dialog properties */
        dialog.setTitle(dialog.getDialogTitle());
        dialog.setResizable(true);

        promptname = new JLabel(Messages.getText("RenameComp_Name"));
        promptname.setToolTipText(Messages.getText("RenameComp_Name_TT"));
        // Trailing alignment puts the label text right up against the field that sits to its right
        // in the grid.
        promptname.setHorizontalAlignment(SwingConstants.TRAILING);

        // The field starts with the dialog's default name and is sized from
        // DataFormats.smallBlock; selectAll lets the first keystroke replace the whole default
        // name.
        dialog.nameField =
                new NameField(dialog.getDefaultName(), DataFormats.smallBlock.getSize());
        dialog.nameField.selectAll();

        promptname.setLabelFor(dialog.nameField);

        promptdesc = new JLabel(Messages.getText("RenameComp_Desc"));
        promptdesc.setToolTipText(Messages.getText("RenameComp_Desc_TT"));
        promptdesc.setHorizontalAlignment(SwingConstants.TRAILING);

        // The description starts empty and is sized from the larger fullBlock format.
        dialog.descriptionField =
                new ValueField("", DataFormats.fullBlock.getSize());

        promptdesc.setLabelFor(dialog.descriptionField);

        // The cancelButton field receives the icon button that opens the description editor; its
        // listener below calls showDescriptionEditor.
        dialog.cancelButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));

        // The button's max, min and preferred sizes copy the description field's heights as
        // squares, so the icon button matches the height of the row it shares with that field.
        final int imgsize = (int) dialog.descriptionField.getMaximumSize().getHeight();
        final int imgmin = (int) dialog.descriptionField.getMinimumSize().getHeight();
        final int imgpref = (int) dialog.descriptionField.getPreferredSize().getHeight();

        dialog.cancelButton.setMaximumSize(new Dimension(imgsize, imgsize));
        dialog.cancelButton.setMinimumSize(new Dimension(imgmin, imgmin));
        dialog.cancelButton.setPreferredSize(new Dimension(imgpref, imgpref));

        final int frameheight = (int) dialog.descriptionField.getSize().getHeight();

        dialog.cancelButton.setSize(frameheight, frameheight);
        dialog.cancelButton.setToolTipText(Messages.getText("RenameComp_Viewer"));
        dialog.cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        dialog.cancelButton.setAlignmentY(Component.CENTER_ALIGNMENT);

        dialog.cancelButton.addActionListener(new RenameCompOpenEditorListener(this));

        final JPanel topdialog = new JPanel();

        final GridBagLayout gbl = new GridBagLayout();
        topdialog.setLayout(gbl);

        final GridBagConstraints gbc = new GridBagConstraints();

        // The one GridBagConstraints object is reused for every cell, and add copies its values,
        // so each block resets every property; one left unset would carry over from the previous
        // cell. Row 0 holds the name label and the name field, which keeps fill NONE and stays at
        // its preferred width.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0,0,2,0);
        topdialog.add(promptname, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0,0,2,0);
        topdialog.add(dialog.nameField, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0,0,2,0);
        topdialog.add(promptdesc, gbc);

        // Only the description field has weightx 1.0 with horizontal fill, so any extra dialog
        // width, such as that added by the 520-pixel minimum below, goes to it.
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0,0,2,0);
        topdialog.add(dialog.descriptionField, gbc);

        // The editor button sits in column 2 of row 1, beside the description field; row 0 has
        // nothing in that column.
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0,0,2,0);
        topdialog.add(dialog.cancelButton, gbc);


        // okButton calls applyRename; it is also made the root pane's default button below, so
        // Enter in the dialog triggers it.
        dialog.okButton = new JButton(Messages.getText("RenameComp_Rename"));

        dialog.okButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        dialog.okButton.setToolTipText(Messages.getText("RenameComp_Rename_TT"));
        dialog.okButton.addActionListener(new RenameCompRenameListener(this));

        // The helpButton field receives the cancel button, whose listener calls onCancel.
        dialog.helpButton = new JButton(Messages.getText("RenameComp_Cancel"));

        dialog.helpButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        dialog.helpButton.setToolTipText(Messages.getText("RenameComp_Cancel_TT"));
        dialog.helpButton.addActionListener(new RenameCompCancelListener(this));

        final JPanel middle = new JPanel();
        final FlowLayout middleLayout = new FlowLayout();

        // Trailing alignment pushes the two buttons to the right edge in a left-to-right locale.
        middleLayout.setAlignment(FlowLayout.TRAILING);
        middle.setLayout(middleLayout);

        middle.add(dialog.okButton);
        middle.add(dialog.helpButton);

        final JPanel dialogCanvas = new JPanel();
        // The vertical box stacks the field grid above the button row, inside a 10-pixel empty
        // margin.
        dialogCanvas.setLayout(new BoxLayout(dialogCanvas, BoxLayout.Y_AXIS));
        dialogCanvas.add(topdialog);
        dialogCanvas.add(middle);
        dialogCanvas.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        dialog.getContentPane().add(dialogCanvas);

        // listen for changes to the name field
        dialog.nameField.getDocument().addDocumentListener(listener);

        // Pack fixes the height from the content. The width is then made at least 520, never less
        // than the packed width (a narrower dialog squeezes the name field to its minimum), and the
        // packed height is kept.
        dialog.pack();
        final Dimension dialogSize = dialog.getSize();
        dialog.setSize(Math.max(520, dialogSize.width), dialogSize.height);

        // Modal is set before setVisible, so setVisible(true) does not return until the dialog is
        // hidden; showing must stay the last step.
        dialog.setModal(true);

        dialog.getRootPane().setDefaultButton(dialog.okButton);

        dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setVisible(true);

    } /* run */

} /* RenameCompBuilder */
