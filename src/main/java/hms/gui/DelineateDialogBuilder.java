/*
 * Builds and shows the delineation options window when run; DelineateDialog.scheduleBuild posts it
 * to the Swing event thread. It creates the five label/control rows in a two-column TableLayout
 * and stores each control in the dialog's package fields, which updateJunctionControls and
 * delineate read later. The two combo boxes send their action commands to listener, and the two
 * buttons reach the dialog through DelineateButtonListener and CancelDelineateListener. All three
 * junction-related controls must exist before updateJunctionControls(true) runs, because it reads
 * each of them. The dialog is then packed, centred and shown modally.
 */
package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;

class DelineateDialogBuilder implements Runnable {
    /**
     * Receives the combo boxes' action events; scheduleBuild passes the same dialog for both
     * listener and dialog.
     */
    final DelineateDialog listener;
    final DelineateDialog dialog;

    DelineateDialogBuilder(DelineateDialog owner, DelineateDialog listener) {
        this.dialog = owner;
        this.listener = listener;
    }

    public void run() {
        FormLabel junctionLabel, junctionPrefixLabel, breakPointsLabel, reachPrefixLabel, subbasinPrefixLabel;
        Vector<String> comboBoxNames;

        subbasinPrefixLabel = new FormLabel(Messages.getString("DelineateOptions_SubbasinPrefix_L"), false);
        subbasinPrefixLabel.setToolTipText(Messages.getString("DelineateOptions_SubbasinPrefix_TT"));
        // Starts empty, and delineate stores a prefix only when the text is non-empty, so leaving
        // a field blank sets no prefix.
        dialog.subbasinPrefixField = new ValueField("", DataFormats.ForecastDefaults.getValue());

        reachPrefixLabel = new FormLabel(Messages.getString("DelineateOptions_ReachPrefix_L"), false);
        reachPrefixLabel.setToolTipText(Messages.getString("DelineateOptions_ReachPrefix_TT"));
        dialog.reachPrefixField = new ValueField("", DataFormats.ForecastDefaults.getValue());

        junctionLabel = new FormLabel(Messages.getString("DelineateOptions_InsertJunctions_L"), false);
        junctionLabel.setToolTipText(Messages.getString("DelineateOptions_InsertJunctions_TT"));

        comboBoxNames = new Vector<>();
        // The items are the message strings themselves: delineate and updateJunctionControls
        // compare the selection against these exact strings to decide Yes or No.
        comboBoxNames.add(Messages.getString("DelineateOptions_InsertJunctions_Yes"));
        comboBoxNames.add(Messages.getString("DelineateOptions_InsertJunctions_No"));

        dialog.insertJunctionsBox = new ComboBox<>(DataFormats.DateFormat.getValue());
        dialog.insertJunctionsBox.setModel(new DefaultComboBoxModel<>(comboBoxNames));
        dialog.insertJunctionsBox.setOriginalValue(Messages.getString("DelineateOptions_InsertJunctions_No"));
        // Selects No before the listener is attached at the next step. A freshly built model
        // selects its first item (Yes), so this change fires an action event; had the listener
        // been attached first, updateJunctionControls would read junctionPrefixField before it is
        // created.
        dialog.insertJunctionsBox.setSelectedItem(Messages.getString("DelineateOptions_InsertJunctions_No"));
        // Must match the "insert_junction" branch in DelineateDialog.actionPerformed, or changing
        // the selection would not refresh the junction controls.
        dialog.insertJunctionsBox.setActionCommand("insert_junction");
        dialog.insertJunctionsBox.addActionListener(listener);

        junctionPrefixLabel = new FormLabel(Messages.getString("DelineateOptions_JunctionPrefix_L"), false);
        junctionPrefixLabel.setToolTipText(Messages.getString("DelineateOptions_JunctionPrefix_TT"));
        dialog.junctionPrefixField = new ValueField("", DataFormats.ForecastDefaults.getValue());

        breakPointsLabel = new FormLabel(Messages.getString("DelineateOptions_ConvertBreakPoints_L"), false);
        breakPointsLabel.setToolTipText(Messages.getString("DelineateOptions_ConvertBreakPoints_TT"));

        comboBoxNames = new Vector<>();
        comboBoxNames.add(Messages.getString("DelineateOptions_ConvertBreakPoints_Yes"));
        comboBoxNames.add(Messages.getString("DelineateOptions_ConvertBreakPoints_No"));
        dialog.convertBreakPointsBox = new ComboBox<>(DataFormats.DateFormat.getValue());
        dialog.convertBreakPointsBox.setModel(new DefaultComboBoxModel<>(comboBoxNames));
        dialog.convertBreakPointsBox.setOriginalValue(Messages.getString("DelineateOptions_ConvertBreakPoints_No"));
        dialog.convertBreakPointsBox.setSelectedItem(Messages.getString("DelineateOptions_ConvertBreakPoints_No"));
        // Handled by the same branch of actionPerformed as insert_junction, so either box triggers
        // a refresh of the junction controls.
        dialog.convertBreakPointsBox.setActionCommand("convert_breakpoints");
        dialog.convertBreakPointsBox.addActionListener(listener);

        // Five rows for the five label/control pairs added below, and two columns: the label, then
        // its control.
        int rows = 5;
        int columns = 2;
        int sepH = TableLayout.DEFAULT_H_SPACING;
        int sepV = TableLayout.DEFAULT_V_SPACING;
        int mode = 3;
        int offset = 0;

        TableLayout layout = new TableLayout(rows, columns, sepH, sepV, mode, offset);
        layout.setColumnFraction(0, 0.75);
        layout.setColumnFraction(1, 0.5);
        layout.setColumnAlignment(0, TableLayout.LABEL_ALIGNMENT);
        layout.setColumnAlignment(1, TableLayout.FIELD_ALIGNMENT);

        layout.setRowSpacing(0, TableLayout.DEFAULT_V_SPACING);
        layout.setRowSpacing(1, TableLayout.DEFAULT_V_SPACING);
        layout.setRowSpacing(2, TableLayout.DEFAULT_V_SPACING);
        layout.setRowSpacing(3, TableLayout.DEFAULT_V_SPACING);
        layout.setRowSpacing(4, TableLayout.DEFAULT_V_SPACING);

        layout.setMargins(20, 14, 20, 14);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);

        layout.setCellFill(0, 0, TableLayout.FILL);
        layout.setCellFill(1, 0, TableLayout.FILL);
        layout.setCellFill(2, 0, TableLayout.FILL);
        layout.setCellFill(3, 0, TableLayout.FILL);
        layout.setCellFill(4, 0, TableLayout.FILL);
        layout.setRowFill(0, 0, TableLayout.FILL);
        layout.setColumnFill(0, 0, TableLayout.FILL);
        layout.setColumnWeight(0, 0.0);
        // Column 0 gets weight 0 and column 1 gets weight 1, so any extra width goes to the
        // control column.
        layout.setColumnWeight(1, 1.0);

        JPanel layoutPanel = new JPanel();
        layoutPanel.setLayout(layout);
        // Added in label/control pairs in the order subbasin, reach, insert junctions, junction
        // prefix, break points, matching rows = 5 and columns = 2.
        layoutPanel.add(subbasinPrefixLabel);
        layoutPanel.add(dialog.subbasinPrefixField);
        layoutPanel.add(reachPrefixLabel);
        layoutPanel.add(dialog.reachPrefixField);
        layoutPanel.add(junctionLabel);
        layoutPanel.add(dialog.insertJunctionsBox);
        layoutPanel.add(junctionPrefixLabel);
        layoutPanel.add(dialog.junctionPrefixField);
        layoutPanel.add(breakPointsLabel);
        layoutPanel.add(dialog.convertBreakPointsBox);

        // Enable or disable the junction controls to match the initial selection
        dialog.updateJunctionControls(true);

        // Also made the root pane's default button below, so pressing Enter in the dialog runs
        // delineate.
        dialog.delineateButton = new JButton(Messages.getString("DelineateOptions_Delineate"));
        dialog.delineateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        dialog.delineateButton.setToolTipText(Messages.getString("DelineateOptions_Delineate_TT"));
        dialog.delineateButton.addActionListener(new DelineateButtonListener(this));

        dialog.cancelButton = new JButton(Messages.getString("DelineateOptions_Cancel"));
        dialog.cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        dialog.cancelButton.setToolTipText(Messages.getString("DelineateOptions_Cancel_TT"));
        // The cancel path only hides and disposes the dialog; nothing is posted and the model is
        // left untouched.
        dialog.cancelButton.addActionListener(new CancelDelineateListener(this));


        JPanel buttonPanel = new JPanel();
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.TRAILING);
        buttonPanel.setLayout(flowLayout);
        buttonPanel.add(dialog.delineateButton);
        buttonPanel.add(dialog.cancelButton);
        // The empty border pads the buttons 10 pixels from the bottom edge and 7 from the right.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 7));

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        // The strings "Center" and "South" are the values of BorderLayout.CENTER and
        // BorderLayout.SOUTH.
        mainPanel.add(layoutPanel, "Center");
        mainPanel.add(buttonPanel, "South");

        dialog.getContentPane().add(mainPanel);

        String title = Messages.getString("DelineateOptions_Title");
        dialog.setTitle(title);
        dialog.setResizable(true);
        // Set before setVisible, so showing a modal dialog blocks this run until delineate or
        // cancel hides it.
        dialog.setModal(true);
        // Packing first gives the dialog its final preferred size, which setLocationRelativeTo
        // then uses to centre it over the parent.
        dialog.pack();
        dialog.getRootPane().setDefaultButton(dialog.delineateButton);

        dialog.setLocationRelativeTo(dialog.getParent());
        dialog.setVisible(true);
    }
}
