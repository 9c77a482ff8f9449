/*
 * Builds and shows the rename dialog on the event thread. It stores the name and description
 * fields and three buttons in the dialog's fields, and wires each button to a forwarding listener
 * that holds this builder. It registers the listener dialog for name-field edits, fixes the width
 * at 520 pixels, and then shows the dialog modal.
 */
package hms.gui;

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

import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

class RenameZoneDialogBuilder implements Runnable {

    /**
     * When built by showDialog, listener and dialog are the same object; listener only receives
     * name-field document events.
     */
    final RenameZoneDialog listener;
    final RenameZoneDialog dialog;

    RenameZoneDialogBuilder(RenameZoneDialog dialog, RenameZoneDialog listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void run() {
        dialog.setTitle(dialog.buildTitle());
        dialog.setResizable(true);

        // Labels for fields
        JLabel nameLabel = new JLabel(Messages.getString("RenameZoneComp_Name"));
        nameLabel.setToolTipText(Messages.getString("RenameZoneComp_Name_TT"));
        nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        // Zone name field
        dialog.nameField = new NameField(dialog.initialName(), DataFormats.ForecastDefaults.getFormat());
        dialog.nameField.selectAll();
        nameLabel.setLabelFor(dialog.nameField);

        // Description label
        JLabel descriptionLabel = new JLabel(Messages.getString("RenameZoneComp_Desc"));
        descriptionLabel.setToolTipText(Messages.getString("RenameZoneComp_Desc_TT"));
        descriptionLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        // Description field
        dialog.descriptionField = new ValueField("", DataFormats.Description.getFormat());
        descriptionLabel.setLabelFor(dialog.descriptionField);

        // Viewer button
        dialog.viewerButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
        // Makes the viewer button square, with each side matching the description field's maximum,
        // minimum and preferred heights. Example: a field of preferred height 20 gives a 20 by 20
        // button.
        int maxSize = (int) dialog.descriptionField.getMaximumSize().getHeight(); // Ergo height
        int minSize = (int) dialog.descriptionField.getMinimumSize().getHeight(); // Ergo height
        int preferredSize = (int) dialog.descriptionField.getPreferredSize().getHeight(); // Ergo height
        dialog.viewerButton.setMaximumSize(new Dimension(maxSize, maxSize));
        dialog.viewerButton.setMinimumSize(new Dimension(minSize, minSize));
        dialog.viewerButton.setPreferredSize(new Dimension(preferredSize, preferredSize));

        preferredSize = (int) dialog.descriptionField.getSize().getHeight();
        dialog.viewerButton.setSize(preferredSize, preferredSize);

        dialog.viewerButton.setToolTipText(Messages.getString("RenameZoneComp_Viewer"));
        dialog.viewerButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        dialog.viewerButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        dialog.viewerButton.addActionListener(new OpenViewerListener(this));

        // Assemble form
        JPanel formPanel = new JPanel();
        formPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Name label
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.insets = new Insets(0,0,2,0);
        formPanel.add(nameLabel, c);

        // Name field
        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.insets = new Insets(0,0,2,0);
        formPanel.add(dialog.nameField, c);

        // Description label
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.insets = new Insets(0,0,2,0);
        formPanel.add(descriptionLabel, c);

        // Description field
        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(0,0,2,0);
        formPanel.add(dialog.descriptionField, c);

        // viewer button
        c.gridx = 2;
        c.gridy = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.insets = new Insets(0,0,2,0);
        formPanel.add(dialog.viewerButton, c);

        // Rename button
        dialog.renameButton = new JButton(Messages.getString("RenameZoneComp_Rename"));
        dialog.renameButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        dialog.renameButton.setToolTipText(Messages.getString("RenameZoneComp_Rename_TT"));
        // The rename and cancel listeners reach the dialog through this builder, like the viewer
        // listener.
        dialog.renameButton.addActionListener(new RenameActionListener(this));

        // Cancel button
        dialog.cancelButton = new JButton(Messages.getString("RenameZoneComp_Cancel"));
        dialog.cancelButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        dialog.cancelButton.setToolTipText(Messages.getString("RenameZoneComp_Cancel_TT"));
        dialog.cancelButton.addActionListener(new CancelActionListener2(this));

        // Button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(dialog.renameButton);
        buttonPanel.add(dialog.cancelButton);

        // Form panel with margin
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        contentPanel.add(formPanel);
        contentPanel.add(buttonPanel);
        contentPanel.setBorder(
            BorderFactory.createEmptyBorder(10,10,10,10));

        // Add content panel to dialog
        dialog.getContentPane().add(contentPanel);

        // Add document listener
        dialog.nameField.getDocument().addDocumentListener(listener);

        // Sizing
        dialog.pack();
        // pack fixes the height, and the width is then forced to 520. Example: a packed size of
        // 430 by 140 becomes 520 by 140.
        Dimension size = dialog.getSize();
        dialog.setSize(520, size.height);

        // Display
        dialog.setModal(true);
        // Pressing Enter in the dialog triggers the rename button.
        dialog.getRootPane().setDefaultButton(dialog.renameButton);
        dialog.setLocationRelativeTo(dialog.getParent());
        dialog.setVisible(true);
    }
}
