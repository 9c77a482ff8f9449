/*
 * Assembles and shows the window for naming a new component when run; NewComponentDialog.display
 * posts it to the Swing event thread. It fills the dialog's nameField, descriptionField,
 * viewerButton, createButton and cancelButton, which onCreate, onOpenViewer, insertUpdate and
 * removeUpdate later read. Each button's listener holds this builder and calls back through its
 * dialog field. The name field's document is watched by owner, which enables or disables the
 * create button as the name changes. Finally the dialog is packed, fixed at 520 pixels wide and
 * shown modally.
 */
package hms.gui;

import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class NewComponentDialogBuilder implements Runnable {
    final NewComponentDialog owner;
    final NewComponentDialog dialog;

    /**
     * The first argument becomes dialog, the target of every layout call, and the second becomes
     * owner, the document listener; display passes the same dialog as both.
     */
    NewComponentDialogBuilder(NewComponentDialog owner, NewComponentDialog listener) {
        dialog = owner;
        this.owner = listener;
    }

    public void run() {
        dialog.setTitle(dialog.getDialogTitle());
        dialog.setResizable(true);

        JLabel nameLabel = new JLabel(Messages.getString("NewComp_Name"));
        nameLabel.setToolTipText(Messages.getString("NewComp_Name_TT"));
        // 11 is SwingConstants.TRAILING, which pushes the label text toward the field beside it.
        nameLabel.setHorizontalAlignment(11);

        // Pre-filled from getDefaultName, which yields an empty name for any type other than
        // BASIN, MET, CONTROL or TERRAIN.
        dialog.nameField = new NameField(dialog.getDefaultName(), DataFormats.ForecastDefaults.getValue());
        nameLabel.setLabelFor(dialog.nameField);
        // The default name is selected so that typing replaces it rather than appending to it.
        dialog.nameField.selectAll();

        JLabel descriptionLabel = new JLabel(Messages.getString("NewComp_Desc"));
        descriptionLabel.setToolTipText(Messages.getString("NewComp_Desc_TT"));
        descriptionLabel.setHorizontalAlignment(11);
        dialog.descriptionField = new ValueField("", DataFormats.Description.getValue());
        descriptionLabel.setLabelFor(dialog.descriptionField);

        Icon viewerIcon = IconStore.getIcon("DIALOG_OpenEditor");
        dialog.viewerButton = new JButton(viewerIcon);

        int maxY = (int) dialog.descriptionField.getMaximumSize().getHeight();
        int minY = (int) dialog.descriptionField.getMinimumSize().getHeight();
        int prefY = (int) dialog.descriptionField.getPreferredSize().getHeight();

        // The viewer button is made square using the description field's heights; for example, a
        // preferred field height of 20 gives a 20 by 20 button.
        dialog.viewerButton.setMaximumSize(new Dimension(maxY, maxY));
        dialog.viewerButton.setMinimumSize(new Dimension(minY, minY));
        dialog.viewerButton.setPreferredSize(new Dimension(prefY, prefY));

        maxY = (int) dialog.descriptionField.getSize().getHeight();
        dialog.viewerButton.setSize(maxY, maxY);
        dialog.viewerButton.setToolTipText(Messages.getString("NewComp_Viewer"));
        dialog.viewerButton.setAlignmentX(0.5F);
        dialog.viewerButton.setAlignmentY(0.5F);
        dialog.viewerButton.addActionListener(new ViewerButtonListener(this));

        JPanel gridPanel = new JPanel();
        gridPanel.setLayout(new GridBagLayout());

        // A single constraints object is reused for every cell; GridBagLayout copies the
        // constraints on each add, so every field is reassigned for each cell.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Anchor 13 is EAST and anchor 17 is WEST, so labels hug the right of column 0 and fields
        // the left of column 1.
        gridBagConstraints.anchor = 13;
        gridBagConstraints.fill = 0;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        gridPanel.add(nameLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 17;
        gridBagConstraints.fill = 0;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        gridPanel.add(dialog.nameField, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 13;
        gridBagConstraints.fill = 0;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        gridPanel.add(descriptionLabel, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 17;
        // Fill 2 is HORIZONTAL, and weightx 1.0 gives this cell all extra width, so only the
        // description field stretches.
        gridBagConstraints.fill = 2;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        gridPanel.add(dialog.descriptionField, gridBagConstraints);

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        // Anchor 10 is CENTER; the viewer button sits beside the description field without
        // stretching.
        gridBagConstraints.anchor = 10;
        gridBagConstraints.fill = 0;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        gridPanel.add(dialog.viewerButton, gridBagConstraints);

        dialog.createButton = new JButton(Messages.getString("NewComp_Create"));
        dialog.createButton.setAlignmentY(0.5F);
        dialog.createButton.setToolTipText(Messages.getString("NewComp_Create_TT"));
        dialog.createButton.addActionListener(new CreateButtonListener(this));

        dialog.cancelButton = new JButton(Messages.getString("NewComp_Cancel"));
        dialog.cancelButton.setAlignmentY(0.5F);
        dialog.cancelButton.setToolTipText(Messages.getString("NewComp_Cancel_TT"));
        dialog.cancelButton.addActionListener(new CancelButtonListener(this));

        JPanel buttonPanel = new JPanel();
        // FlowLayout alignment 4 is TRAILING, placing Create and Cancel at the trailing edge.
        buttonPanel.setLayout(new FlowLayout(4));
        buttonPanel.add(dialog.createButton);
        buttonPanel.add(dialog.cancelButton);

        JPanel mainPanel = new JPanel();
        // BoxLayout axis 1 is Y_AXIS, stacking the field grid above the button row.
        mainPanel.setLayout(new BoxLayout(mainPanel, 1));
        mainPanel.add(gridPanel);
        mainPanel.add(buttonPanel);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        dialog.getContentPane().add(mainPanel);
        // Registered only after createButton exists, since insertUpdate and removeUpdate call
        // createButton.setEnabled; the default name was set before this point, so it raises no
        // update event.
        dialog.nameField.getDocument().addDocumentListener(this.owner);
        dialog.pack();

        // Fix the dialog width, keeping the packed height
        Dimension dimension = dialog.getSize();
        // Width is forced to 520 while the packed height is kept, so a long default name or
        // description does not widen the window.
        dialog.setSize(520, dimension.height);

        // Both constructors create the dialog non-modal; it is made modal here, before setVisible,
        // so showing it blocks until close() hides it.
        dialog.setModal(true);
        // Pressing Enter fires createButton, so onCreate runs with whatever name is typed.
        dialog.getRootPane().setDefaultButton(dialog.createButton);
        dialog.setLocationRelativeTo(dialog.getParent());
        dialog.setVisible(true);
    }
}
