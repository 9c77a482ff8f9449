/*
 * Builds the paired-data creation form on a given dialog when run. It creates a name field, a
 * description field with a square editor button and a type box listing the paired-data table
 * kinds, lays them out, wires the buttons and shows the dialog modally. Each widget is written
 * into the dialog's own fields, which the three button listeners reach through this object and
 * TableTypeSelector reaches through the dialog. Create, Cancel and the editor button forward to
 * the dialog's onOk, onCancel and openDescriptionEditor. The listener receives the name field's
 * document events and is registered only after the default name has been set.
 */
package hms.gui;

import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Initializes and displays the Paired Data Dialog.
 */
class PairedDataDialogSetup implements Runnable {
    final PairedDataDialog listener;
    /**
     * Target for every widget created in run and for the handlers reached through the three button
     * listener classes.
     */
    final PairedDataDialog dialog;

    PairedDataDialogSetup(PairedDataDialog dialog, PairedDataDialog listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void run() {
        dialog.setTitle(dialog.dialogTitle());

        dialog.setResizable(true);

        JLabel nameLabel = new JLabel(Messages.get("NewPairedData_Name"));
        nameLabel.setToolTipText(Messages.get("NewPairedData_Name_TT"));
        nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        dialog.nameField = new NameField("", DataFormats.ForecastDefaults.getMaxLength());
        nameLabel.setLabelFor(dialog.nameField);
        dialog.nameField.selectAll();

        JLabel descLabel = new JLabel(Messages.get("NewPairedData_Desc"));
        descLabel.setToolTipText(Messages.get("NewPairedData_Desc_TT"));
        descLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        dialog.descField = new ValueField("", DataFormats.DESCRIPTION.value());
        descLabel.setLabelFor(dialog.descField);
        dialog.editorButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
        // The editor button is made square from the description field's heights, so in each size
        // role it is as wide as it is tall and matches the field's row.
        int maxHeight = (int) dialog.descField.getMaximumSize().getHeight();
        int minHeight = (int) dialog.descField.getMinimumSize().getHeight();
        int prefHeight = (int) dialog.descField.getPreferredSize().getHeight();
        dialog.editorButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
        dialog.editorButton.setMinimumSize(new Dimension(minHeight, minHeight));
        dialog.editorButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        int runtimeHeight = (int) dialog.descField.getSize().getHeight();
        dialog.editorButton.setSize(runtimeHeight, runtimeHeight);
        dialog.editorButton.setToolTipText(Messages.get("NewPairedData_Viewer"));
        dialog.editorButton.setAlignmentX(0.5f);
        dialog.editorButton.setAlignmentY(0.5f);
        dialog.editorButton.addActionListener(new ViewerButtonListener2(this));

        JLabel typeLabel = new JLabel(Messages.get("NewPairedData_TypeLabel_L"));
        typeLabel.setToolTipText(Messages.get("NewPairedData_TypeLabel_TT"));
        typeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // Twenty-four labels whose order sets the item indices; TableTypeSelector selects by these
        // same message keys, so it can lock the box only to a label that appears here.
        Vector<String> items = new Vector<>();
        items.add(Messages.get("PDMD_StorOut"));
        items.add(Messages.get("PDMD_ElevStor"));
        items.add(Messages.get("PDMD_ElevArea"));
        items.add(Messages.get("PDMD_ElevOut"));
        items.add(Messages.get("PDMD_UnitHydro"));
        items.add(Messages.get("PDMD_Sgraph"));
        items.add(Messages.get("PDMD_CrossSect"));
        items.add(Messages.get("PDMD_InflowLag"));
        items.add(Messages.get("PDMD_OutflowK"));
        items.add(Messages.get("PDMD_InfDiv"));
        items.add(Messages.get("PDMD_ElevWidth"));
        items.add(Messages.get("PDMD_ElevPerimeter"));
        items.add(Messages.get("PDMD_DiamPercent"));
        items.add(Messages.get("PDMD_AreaReduce"));
        items.add(Messages.get("PDMD_DurPrecip"));
        items.add(Messages.get("PDMD_AtiMelt"));
        items.add(Messages.get("PDMD_AtiCold"));
        items.add(Messages.get("PDMD_PercentPattern"));
        items.add(Messages.get("PDMD_ParameterPattern"));
        items.add(Messages.get("PDMD_StoragePattern"));
        items.add(Messages.get("PDMD_ElevationPattern"));
        items.add(Messages.get("PDMD_DailyElevationPattern"));
        items.add(Messages.get("PDMD_Probability"));
        items.add(Messages.get("PDMD_ParameterValue"));
        dialog.typeCombo = new ComboBox<>(DataFormats.DateFormat.value());
        dialog.typeCombo.setModel(new DefaultComboBoxModel<>(items));
        // Index 0 is the storage-outflow label, the same text recorded by setOriginalValue next,
        // so the selected item and the recorded original agree.
        dialog.typeCombo.setSelectedIndex(0);
        dialog.typeCombo.setOriginalValue(Messages.get("PDMD_StorOut"));
        typeLabel.setLabelFor(dialog.typeCombo);
        // The default name is set only after the type box exists and holds its first item.
        dialog.nameField.resetText(dialog.defaultName());

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell, so each block resets all of its fields;
        // a field left unset would carry over from the previous cell.
        GridBagConstraints cs = new GridBagConstraints();
        cs.gridx = 0;
        cs.gridy = 0;
        cs.anchor = GridBagConstraints.EAST;
        cs.fill = GridBagConstraints.NONE;
        cs.weightx = 0;
        cs.insets = new Insets(0, 0, 2, 0);
        // Labels sit in column 0 aligned east and inputs in column 1 aligned west, with name in
        // row 0, description and editor button in row 1 and type in row 2.
        contentPanel.add(nameLabel, cs);
        cs.gridx = 1;
        cs.gridy = 0;
        cs.anchor = GridBagConstraints.WEST;
        cs.fill = GridBagConstraints.NONE;
        cs.weightx = 0;
        cs.insets = new Insets(0, 0, 2, 0);
        contentPanel.add(dialog.nameField, cs);
        cs.gridx = 0;
        cs.gridy = 1;
        cs.anchor = GridBagConstraints.EAST;
        cs.fill = GridBagConstraints.NONE;
        cs.weightx = 0;
        cs.insets = new Insets(0, 0, 2, 0);
        contentPanel.add(descLabel, cs);
        cs.gridx = 1;
        cs.gridy = 1;
        cs.anchor = GridBagConstraints.WEST;
        cs.fill = GridBagConstraints.HORIZONTAL;
        // The description cell is the only one that fills horizontally with weight 1, so any extra
        // width goes to the description field while the other cells keep their preferred sizes.
        cs.weightx = 1;
        cs.insets = new Insets(0, 0, 2, 0);
        contentPanel.add(dialog.descField, cs);
        cs.gridx = 2;
        cs.gridy = 1;
        cs.anchor = GridBagConstraints.CENTER;
        cs.fill = GridBagConstraints.NONE;
        cs.weightx = 0;
        cs.insets = new Insets(0, 0, 2, 0);
        contentPanel.add(dialog.editorButton, cs);
        cs.gridx = 0;
        cs.gridy = 2;
        cs.anchor = GridBagConstraints.EAST;
        cs.fill = GridBagConstraints.NONE;
        cs.weightx = 0;
        cs.insets = new Insets(0, 0, 2, 0);
        contentPanel.add(typeLabel, cs);
        cs.gridx = 1;
        cs.gridy = 2;
        cs.anchor = GridBagConstraints.WEST;
        cs.fill = GridBagConstraints.NONE;
        cs.weightx = 0;
        cs.insets = new Insets(0, 0, 2, 0);
        contentPanel.add(dialog.typeCombo, cs);

        dialog.okButton = new JButton(Messages.get("NewPairedData_Create"));
        dialog.okButton.setAlignmentY(0.5f);
        dialog.okButton.setToolTipText(Messages.get("NewPairedData_Create_TT"));
        dialog.okButton.addActionListener(new CreateButtonListener2(this));
        dialog.cancelButton = new JButton(Messages.get("NewPairedData_Cancel"));
        dialog.cancelButton.setAlignmentY(0.5f);
        dialog.cancelButton.setToolTipText(Messages.get("NewPairedData_Cancel_TT"));
        dialog.cancelButton.addActionListener(new CancelButtonListener2(this));
        JPanel buttonPanel = new JPanel();
        // Buttons sit at the trailing edge, Create before Cancel.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(dialog.okButton);
        buttonPanel.add(dialog.cancelButton);
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(contentPanel);
        mainPanel.add(buttonPanel);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        dialog.getContentPane().add(mainPanel);
        // Registered last, so the texts set earlier by the NameField constructor and resetText
        // raise no events to the listener.
        dialog.nameField.getDocument().addDocumentListener(listener);

        // pack() must come first so that the height is known; the width is then made at least 520
        // pixels, never less than pack chose (a narrower dialog squeezes the name field to its minimum).
        dialog.pack();
        // Constrain the width of the dialog.
        Dimension dim = dialog.getSize();
        dialog.setSize(Math.max(520, dim.width), dim.height);
        // Modal is set before setVisible, so the call below blocks until the dialog is hidden.
        dialog.setModal(true);
        // Pressing Enter activates Create, which goes through CreateButtonListener2 to onOk.
        dialog.getRootPane().setDefaultButton(dialog.okButton);
        dialog.setLocationRelativeTo(dialog.getParent());
        dialog.setVisible(true);
    }
}
