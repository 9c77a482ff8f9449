/*
 * Builds a modal calculator dialog in which the user picks a result field, composes an expression
 * and presses Calculate to publish the pair to listeners. A field selector sits at the top, the
 * expression panel in the centre and a Calculate and Close row at the bottom; choosing a field
 * relabels the expression panel. Calculate evaluates nothing here: it wraps the trimmed expression
 * and selected field in an ExpressionConfig and fires it as an "expression" property change. Moves
 * and resizes go to saveState, and a saved location and size are applied when present.
 */
package hms.gui.calc;

import hms.IconStore;
import hms.Hms;
import hms.Messages;
import hms.gui.SeriesStatus;
import hms.expression.ExpressionConfig;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog wrapping the expression calculator content panel.
 */
public class ExpressionCalculatorDialog implements SeriesStatus {

    /**
     * Listeners must be added through addExpressionListener before setVisible(true), because the
     * modal call blocks the caller until the dialog closes.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final ExpressionPanel expressionPanel;
    private final FieldSelectorPanel fieldSelector;
    private final JDialog dialog;

    public ExpressionCalculatorDialog(ElementType type, List<String> fields) {
        dialog = new JDialog();
        dialog.setTitle(Messages.get("Expression_Calculator_Title"));
        dialog.setSize(510, 510);
        // Height 0 sets no real height limit; only the width has a floor of 470 pixels.
        dialog.setMinimumSize(new Dimension(470, 0));
        dialog.setLocationRelativeTo(Hms.hmsFrame());
        dialog.setIconImage(IconStore.getIcon("Calculate_24").getImage());
        dialog.setModal(true);
        dialog.addComponentListener(new DialogResizeListener(this));

        // Applied after setLocationRelativeTo, so a saved location overrides centring on the main
        // frame.
        Point savedLocation = savedLocation();
        if (savedLocation != null) {
            dialog.setLocation(savedLocation);
        }

        Dimension savedSize = savedSize();
        if (savedSize != null) {
            // Only the preferred size is set; pack() at the end resizes the dialog to its
            // preferred size, so a saved size replaces the initial 510 by 510.
            dialog.setPreferredSize(savedSize);
        }

        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        // A 5-pixel line in the dialog's own background colour acts as a plain margin around the
        // content.
        content.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(dialog.getBackground(), 5),
                null));

        fieldSelector = new FieldSelectorPanel(fields);
        fieldSelector.addFieldListener(event -> {});
        content.add(fieldSelector, BorderLayout.NORTH);

        expressionPanel = new ExpressionPanel(type);
        content.add(expressionPanel, BorderLayout.CENTER);

        // Seeds the label from the first field because the combo box fires no event for its
        // initial selection; with no fields the label stays blank.
        if (!fields.isEmpty()) {
            expressionPanel.setLabel(fields.get(0));
        }

        fieldSelector.addFieldListener(event -> expressionPanel.setLabel(String.valueOf(event.getNewValue())));

        JPanel buttonRow = createButtonRow();
        content.add(buttonRow, BorderLayout.SOUTH);

        dialog.add(content);
        dialog.pack();
    }

    private JPanel createButtonRow() {
        JPanel row = new JPanel();
        row.setLayout(new FlowLayout(FlowLayout.RIGHT));

        JButton calcButton = new JButton(Messages.get("Expression_Calculator_Calculate"));
        calcButton.addActionListener(event -> {
            String expression = expressionPanel.getExpression();
            ExpressionConfig config = ExpressionConfig.builder().withExpression(expression).withResultName(fieldSelector.getSelectedField()).build();
            // Passing null as the old value makes PropertyChangeSupport fire on every press.
            changeSupport.firePropertyChange("expression", null, config);
        });

        JButton closeButton = new JButton(Messages.get("Expression_Calculator_Close"));
        closeButton.addActionListener(event -> {
            dialog.setVisible(false);
            dialog.dispose();
        });

        row.add(calcButton);
        row.add(closeButton);

        return row;
    }

    @Override
    public Component getComponent() {
        return dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setVisible(boolean visible) {
        dialog.setVisible(visible);
    }

    public void addExpressionListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

}
