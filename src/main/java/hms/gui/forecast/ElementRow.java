package hms.gui.forecast;

import hms.ParameterValue;
import hms.model.basin.CalibrationVariable;
import hms.model.basin.CalibrationVariableListener;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * One row of the computation point dialog: the name of a calibration variable and a field with
 * its value. The row follows changes of the variable until it is detached.
 */
class ElementRow extends JPanel
{
	final ZoneConfigPanel owner;
	final CalibrationVariable variable;
	JLabel label;
	JTextField inputField;
	private String savedText = "";
	private CalibrationVariableListener variableListener;

	ElementRow(ZoneConfigPanel owner, CalibrationVariable variable)
	{
		this.owner = owner;
		this.variable = variable;
	}

	void buildUi()
	{
		setLayout(new FlowLayout(FlowLayout.LEADING));
		String units = variable.getUnits();
		label = new JLabel(variable.getVariableName()
			+ ((units == null || units.isEmpty()) ? "" : " (" + units + ")"));
		inputField = new JTextField(12);
		inputField.setHorizontalAlignment(JTextField.TRAILING);
		label.setLabelFor(inputField);
		add(label);
		add(inputField);
		updateValue(null);
		variableListener = new CalibrationVariableListener(variable)
		{
			@Override
			public void onMaximumChanged(ParameterValue value)
			{
				SwingUtilities.invokeLater(() -> updateValue(null));
			}
		};
	}

	/** The width the name label needs. */
	int measureLabelWidth()
	{
		return label.getPreferredSize().width;
	}

	/** Gives the name label a common width so the fields of all rows line up. */
	void setLabelWidth(int width)
	{
		label.setPreferredSize(new Dimension(width, label.getPreferredSize().height));
		revalidate();
	}

	CalibrationVariable getVariable()
	{
		return variable;
	}

	String getInputText()
	{
		return inputField.getText();
	}

	boolean isInputModified()
	{
		return !savedText.equals(inputField.getText());
	}

	/** Shows the given value, or with null the variable's own value, as the row's stored text. */
	void updateValue(ParameterValue value)
	{
		ParameterValue shown = (value == null) ? variable.getMaximumValue() : value;
		savedText = (shown == null) ? "" : shown.toString();
		inputField.setText(savedText);
	}

	/** Discards the edit and shows the variable's value again. */
	void refreshFromValue()
	{
		updateValue(null);
	}

	void detach()
	{
		if (variableListener != null)
		{
			variableListener.detach();
			variableListener = null;
		}
	}
}
