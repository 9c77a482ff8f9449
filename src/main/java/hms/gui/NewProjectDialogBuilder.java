/*
 * Builds, lays out and shows the new-project dialog when run, storing each created control in a
 * field of that dialog. Later steps and the listener classes use these fields. The name and
 * location fields report document changes to the listener object, and every button click is routed
 * through a small listener class back to a dialog method. The create button starts disabled.
 * Components go into a four-row GridBag panel (name, description, location, units) above a
 * right-aligned button row. Because the dialog is made modal before setVisible(true), run does not
 * return until the dialog is hidden.
 */
package hms.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;

/**
 * UI construction for NewProjectDialog.
 */
class NewProjectDialogBuilder implements Runnable {

  /**
   * Receives every component this builder creates, and is the target of the forwarding listener
   * classes.
   */
  final NewProjectDialog dialog;
  /**
   * Receives document events from the name and location fields.
   */
  final NewProjectDialog listener;

  NewProjectDialogBuilder(NewProjectDialog dlg, NewProjectDialog actionListener) {
    this.dialog = dlg;
    this.listener = actionListener;
  }

  @Override
  public void run() {
    dialog.setTitle(Messages.getText("NewPrj_Title"));
    dialog.setResizable(true);

    //create the project name input
    JLabel nameLabel = new JLabel(Messages.getText("NewPrj_Name_L"));
    nameLabel.setToolTipText(Messages.getText("NewPrj_Name_TT"));
    nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    // The name field's width comes from DataFormats.pageBlock, while the location and description
    // fields use the larger fullBlock size.
    dialog.nameField = new ValueField(DataFormats.pageBlock.getSize());
    dialog.nameField.setForeground(Color.BLUE);
    nameLabel.setLabelFor(dialog.nameField);

    //create a project path browser
    JLabel pathLabel = new JLabel(Messages.getText("NewPrj_Location_L"));
    pathLabel.setToolTipText(Messages.getText("NewPrj_Location_TT"));
    pathLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    // Prefilled with the default project location from program settings.
    dialog.locationField = new ValueField(dialog.projectManager.programSettings().getDefaultProjectLocation(), DataFormats.fullBlock.getSize());
    // The listener is attached after the default text is already in place, so it is not notified
    // of that initial value.
    dialog.locationField.getDocument().addDocumentListener(listener);
    pathLabel.setLabelFor(dialog.locationField);
    dialog.browseButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
    // Giving the button the field's max, min and preferred heights as both width and height keeps
    // it square and as tall as the location field beside it.
    int max = (int) dialog.locationField.getMaximumSize().getHeight();
    int min = (int) dialog.locationField.getMinimumSize().getHeight();
    int perf = (int) dialog.locationField.getPreferredSize().getHeight();
    dialog.browseButton.setMaximumSize(new Dimension(max,max));
    dialog.browseButton.setMinimumSize(new Dimension(min,min));
    dialog.browseButton.setPreferredSize(new Dimension(perf,perf));
    int s=(int)dialog.locationField.getSize().getHeight();
    dialog.browseButton.setSize(s,s);
    dialog.browseButton.setAlignmentX(0.0f);
    dialog.browseButton.setAlignmentY(0.5f);
    dialog.browseButton.setToolTipText(Messages.getText("NewPrj_Browse_TT"));
    dialog.browseButton.addActionListener(new BrowseLocationListener(this));

    //create a description field
    JLabel descLabel = new JLabel(Messages.getText("NewPrj_Description_L"));
    descLabel.setToolTipText(Messages.getText("NewPrj_Description_TT"));
    descLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    dialog.descField = new ValueField("", DataFormats.fullBlock.getSize());
    descLabel.setLabelFor(dialog.descField);
    // dialog.cancelButton holds the description-editor button here. Its clicks reach onCreate
    // through EditDescriptionListener, and it is sized square to the description field the same
    // way as the browse button.
    dialog.cancelButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
    int max2 = (int) dialog.descField.getMaximumSize().getHeight();
    int min2 = (int) dialog.descField.getMinimumSize().getHeight();
    int perf2 = (int) dialog.descField.getPreferredSize().getHeight();
    dialog.cancelButton.setMaximumSize(new Dimension(max2,max2));
    dialog.cancelButton.setMinimumSize(new Dimension(min2,min2));
    dialog.cancelButton.setPreferredSize(new Dimension(perf2,perf2));
    int st=(int)dialog.descField.getSize().getHeight();
    dialog.cancelButton.setSize(st,st);
    dialog.cancelButton.setAlignmentX(0.0f);
    dialog.cancelButton.setAlignmentY(0.5f);
    dialog.cancelButton.setToolTipText(Messages.getText("NewPrj_Description_Button_TT"));
    dialog.cancelButton.addActionListener(new EditDescriptionListener(this));

    //units type
    JLabel unitsLabel = new JLabel(Messages.getText("NewPrj_DefaultUnits_L"));
    unitsLabel.setToolTipText(Messages.getText("NewPrj_DefaultUnits_TT"));
    unitsLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    dialog.unitsCombo = new ComboBox<String>();
    Vector<String> units = new Vector<String>();
    units.add(Messages.getText("NewPrj_DefaultUnits_SI"));
    units.add(Messages.getText("NewPrj_DefaultUnits_US"));
    // Sorting with the collator orders the two localized unit names as the current locale would.
    Collections.sort(units, DataUtil.getCollator());
    dialog.unitsCombo.setModel(new DefaultComboBoxModel<String>(units));
    // Only the exact US locale defaults to US units; every other locale gets SI. The same value is
    // recorded as the combo's original value.
    if(Locale.getDefault().equals(Locale.US)){
      dialog.unitsCombo.setSelectedItem(Messages.getText("NewPrj_DefaultUnits_US"));
      dialog.unitsCombo.setOriginalValue(Messages.getText("NewPrj_DefaultUnits_US"));
    }else{
      dialog.unitsCombo.setSelectedItem(Messages.getText("NewPrj_DefaultUnits_SI"));
      dialog.unitsCombo.setOriginalValue(Messages.getText("NewPrj_DefaultUnits_SI"));
    }
    unitsLabel.setLabelFor(dialog.unitsCombo);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new GridBagLayout());
    // One constraints object is reused for every cell. This works because GridBagLayout copies the
    // constraints on each add, which is also why every property is set again for each cell.
    GridBagConstraints gbc = new GridBagConstraints();

    //add the label and text field
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.insets = new Insets(0, 0, 2, 0);
    controlPanel.add(nameLabel, gbc);
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // A weightx of 0 still lets the name field widen, because column 1 takes the weight of 1 given
    // to the description and location fields.
    gbc.weightx = 0;
    gbc.insets = new Insets(0, 0, 2, 0);
    controlPanel.add(dialog.nameField, gbc);

    //add the label and text field
    gbc.gridx = 0;
    // The description row sits above the location row, even though the location field is created
    // first.
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.insets = new Insets(0, 0, 2, 0);
    controlPanel.add(descLabel, gbc);
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.insets = new Insets(0, 0, 2, 0);
    controlPanel.add(dialog.descField, gbc);
    gbc.gridx = 2;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.insets = new Insets(0, 0, 2, 0);
    controlPanel.add(dialog.cancelButton, gbc);

    //add the label, text field, and button
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.insets = new Insets(0, 0, 2, 0);
    controlPanel.add(pathLabel, gbc);
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.insets = new Insets(0, 0, 2, 0);
    controlPanel.add(dialog.locationField, gbc);
    gbc.gridx = 2;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.insets = new Insets(0, 0, 2, 0);
    controlPanel.add(dialog.browseButton, gbc);

    //add the units field
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.insets = new Insets(0, 0, 2, 0);
    controlPanel.add(unitsLabel, gbc);
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.WEST;
    // With no fill, the units combo keeps its preferred width instead of stretching across column
    // 1.
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.insets = new Insets(0, 0, 2, 0);
    controlPanel.add(dialog.unitsCombo, gbc);

    //create create and cancel buttons
    dialog.createButton = new JButton(Messages.getText("NewPrj_Create"));
    dialog.createButton.setAlignmentY(0.5f);
    dialog.createButton.setToolTipText(Messages.getText("NewPrj_Create_TT"));
    // The create button starts disabled, so a project cannot be created from the dialog's initial
    // state.
    dialog.createButton.setEnabled(false);
    dialog.createButton.addActionListener(new CreateProjectListener(this));
    // dialog.helpButton holds the Cancel button, which is wired to onCancel.
    dialog.helpButton = new JButton(Messages.getText("NewPrj_Cancel"));
    dialog.helpButton.setAlignmentY(0.5f);
    dialog.helpButton.setToolTipText(Messages.getText("NewPrj_Cancel_TT"));
    dialog.helpButton.addActionListener(new CancelProjectListener(this));
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
    buttonPanel.add(dialog.createButton);
    buttonPanel.add(dialog.helpButton);
    JPanel outerPanel = new JPanel();
    outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
    outerPanel.add(controlPanel);
    outerPanel.add(buttonPanel);
    outerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    dialog.getContentPane().add(outerPanel);
    dialog.nameField.getDocument().addDocumentListener(listener);
    // pack fixes the natural height, and then the width is forced to 520 while that packed height
    // is kept.
    dialog.pack();
    Dimension d = dialog.getSize();
    dialog.setSize(520, d.height);
    dialog.setModal(true);
    // Enter triggers the create button while it is enabled.
    dialog.getRootPane().setDefaultButton(dialog.createButton);
    dialog.setLocationRelativeTo(dialog.getParent());
    // The dialog is modal, so this call blocks until the dialog is hidden. Any code placed after
    // it would run only then.
    dialog.setVisible(true);
  }
}
