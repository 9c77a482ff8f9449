/*
 * Panel where the user builds an expression: a row of variable and operator pickers, a label row
 * naming the target field, and a wrapping text area. Both pickers publish an "InputArea" property
 * change carrying a string, which is inserted at the text area's caret, so clicks and typing
 * combine into one expression. The owning dialog reads the trimmed text back and sets the label.
 */
package hms.gui.calc;

import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 * Panel for entering an expression.
 */
@SuppressWarnings("nullness:assignment")
public class ExpressionPanel extends JPanel {

    /**
     * Assigned in createTextRow rather than at declaration; the picker listeners insert into it,
     * so it must exist before any picker event arrives.
     */
    private JTextArea expressionField;
    /**
     * Assigned in createLabelRow; setLabel writes into it.
     */
    private JLabel label;

    private final ElementType projectType;

    ExpressionPanel(ElementType projectType) {
        this.projectType = projectType;

        setLayout(new BorderLayout());

        // The text row is built before the input row, so the text area already exists when the
        // picker listeners are wired.
        JPanel textPanel = createTextRow();

        JPanel labelRow = createLabelRow();
        JPanel inputRow = createInputRow();
        JPanel flow = new JPanel();
        // Stacks the picker row above the label row; the text area goes in the centre so it takes
        // any extra height.
        flow.setLayout(new BoxLayout(flow, BoxLayout.PAGE_AXIS));
        flow.add(inputRow);
        flow.add(labelRow);

        add(flow, BorderLayout.NORTH);
        add(textPanel, BorderLayout.CENTER);
    }

    private JPanel createInputRow() {
        JPanel row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        CalcVariablePanel McgStatePane = new CalcVariablePanel(projectType);
        McgStatePane.addVariableListener(event -> {
            // Only string values on the InputArea property are inserted; any other event from the
            // panel is ignored.
            if (event.getPropertyName().equals("InputArea") && event.getNewValue() instanceof String) {
                // Inserting at the caret rather than appending lets the user place a variable in
                // the middle of existing text.
                expressionField.insert(event.getNewValue().toString(), expressionField.getCaretPosition());
            }
        });
        row.add(McgStatePane);

        row.add(Box.createHorizontalStrut(25));

        CalcInputPanel operatorPanel = new CalcInputPanel();
        operatorPanel.addInputListener(event -> {
            if (event.getPropertyName().equals("InputArea") && event.getNewValue() instanceof String) {
                expressionField.insert(event.getNewValue().toString(), expressionField.getCaretPosition());
            }
        });
        row.add(operatorPanel);

        return row;
    }

    private JPanel createLabelRow() {
        JPanel row = new JPanel();
        row.setLayout(new FlowLayout(FlowLayout.LEFT));
        label = new JLabel();
        row.add(label);
        row.add(new JLabel(""));
        return row;
    }

    private JPanel createTextRow() {
        JPanel row = new JPanel();
        row.setLayout(new BorderLayout());
        // 8 rows set the preferred height; 0 columns leaves the width to the layout, and line wrap
        // keeps long expressions within it.
        expressionField = new JTextArea(8, 0);
        // Borrows a fresh JLabel's font so the expression text matches the surrounding labels
        // instead of the text area's default.
        expressionField.setFont(new JLabel("").getFont());
        expressionField.setLineWrap(true);

        // A zero-width line border draws nothing; the visible frame is the 1-pixel grey line with
        // a 2-pixel gap inside it.
        Border marginBorder = BorderFactory.createLineBorder(getBackground(), 0);
        Border greyBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1);
        Border insetBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

        Border compound = BorderFactory.createCompoundBorder(marginBorder, greyBorder);
        Border fullBorder = BorderFactory.createCompoundBorder(compound, insetBorder);
        expressionField.setBorder(fullBorder);

        row.add(expressionField, BorderLayout.CENTER);

        return row;
    }

    public String getExpression() {
        // Trimmed so leading or trailing spaces and newlines do not reach the expression config.
        return expressionField.getText().trim();
    }

    public void setLabel(String fieldName) {
        // For example, field Flow shows "Flow =", placing the field name as the left-hand side of
        // the expression.
        label.setText(String.format("%s =", fieldName));
    }
}
