/*
 * Shows a modal dialog of five fill modes in one radio group plus a value field, and on OK passes
 * the chosen mode to the matching ConfigurableTable method, then closes. It is built through
 * create, which picks an owner window; the constructor disables the number-only modes for a
 * non-numeric selection. The value field is enabled only for the modes that read it.
 */
package hms.gui.table.editor;

import hms.Messages;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The table's Fill dialog: fills the selected cells by copying values down into blanks, by linear
 * steps from the top row to the bottom row, with one value, or by adding to or multiplying the
 * selected values. The step, add and multiply fills are offered only for a numeric selection.
 */
class FillDialog extends JDialog {
    private final ConfigurableTable table;
    private final JRadioButton copyDownButton = new JRadioButton(Messages.getText("Fill_CopyDown"), true);
    private final JRadioButton linearButton = new JRadioButton(Messages.getText("Fill_Linear"));
    private final JRadioButton valueButton = new JRadioButton(Messages.getText("Fill_Value"));
    private final JRadioButton addButton = new JRadioButton(Messages.getText("Fill_Add"));
    private final JRadioButton multiplyButton = new JRadioButton(Messages.getText("Fill_Multiply"));
    private final JTextField valueField = new JTextField(12);

    private FillDialog(Window owner, ConfigurableTable table, boolean numeric) {
        // APPLICATION_MODAL blocks the application's other windows while the dialog shows; create
        // only builds the dialog, and the caller is left to show it.
        super(owner, ModalityType.APPLICATION_MODAL);
        this.table = table;
        setTitle(Messages.getText("Fill_Title"));
        // Closing with the window's close button disposes it without filling, just as Cancel does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Copy-down, selected from the start and not disabled here, is the default, so the initial
        // choice is always usable.
        linearButton.setEnabled(numeric);
        addButton.setEnabled(numeric);
        multiplyButton.setEnabled(numeric);
        final ButtonGroup group = new ButtonGroup();
        final JPanel choices = new JPanel(new GridLayout(0, 1));
        for (JRadioButton button : new JRadioButton[] {copyDownButton, linearButton, valueButton, addButton, multiplyButton}) {
            group.add(button);
            choices.add(button);
            button.addActionListener(event -> updateValueField());
        }
        final JPanel valuePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        valuePanel.add(new JLabel(Messages.getText("Fill_Value_L") + " :"));
        valuePanel.add(valueField);
        // This first call matches the field to the default copy-down choice, which leaves it
        // disabled.
        updateValueField();

        final JPanel center = new JPanel(new BorderLayout());
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        center.add(choices, BorderLayout.CENTER);
        center.add(valuePanel, BorderLayout.PAGE_END);

        final JButton okButton = new JButton(Messages.getText("Fill_OK"));
        okButton.addActionListener(event -> apply());
        final JButton cancelButton = new JButton(Messages.getText("Fill_Cancel"));
        cancelButton.addActionListener(event -> dispose());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        // Pressing Enter in the dialog acts as OK.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(table);
    }

    /**
     * @param table   the table whose selection is filled
     * @param numeric true when every selected cell holds a number
     */
    static FillDialog create(ConfigurableTable table, boolean numeric) {
        final Window window = SwingUtilities.getWindowAncestor(table);
        // A table not yet in a window, or one inside a window that is neither a Frame nor a
        // Dialog, gives a dialog with no owner.
        final Window owner = window instanceof Frame || window instanceof Dialog ? window : null;
        return new FillDialog(owner, table, numeric);
    }

    private void updateValueField() {
        // Copy-down and linear steps take no typed value, so the field is off for them.
        valueField.setEnabled(valueButton.isSelected() || addButton.isSelected() || multiplyButton.isSelected());
    }

    private void apply() {
        final String value = valueField.getText().trim();
        // The group keeps one button selected at a time, so exactly one branch runs; the trimmed
        // text is passed only to the value, add and multiply fills, and the table methods receive
        // it unparsed.
        if (copyDownButton.isSelected()) {
            table.fillDownBlanks();
        } else if (linearButton.isSelected()) {
            table.applyIncrementFill();
        } else if (valueButton.isSelected()) {
            table.fillWithValue(value);
        } else if (addButton.isSelected()) {
            table.addToSelection(value);
        } else if (multiplyButton.isSelected()) {
            table.multiplySelection(value);
        }
        dispose();
    }
}
