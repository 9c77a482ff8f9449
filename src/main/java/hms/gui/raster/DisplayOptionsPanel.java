/*
 * Lays out a transparency field and two check boxes, hill shaded and inverted, and relays changes
 * as property change events whose name is a localized action string. Check boxes fire on every
 * click, while the field hands its focus events to a TransparencyFocusListener that holds this
 * panel and can call the package-private fireAction. Callers load state through the setters and
 * read it back through the getters; transparency is parsed from the field's current text rather
 * than its committed value.
 */
package hms.gui.raster;

import hms.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.text.NumberFormatter;

public class DisplayOptionsPanel extends JPanel {

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private JFormattedTextField transparencyField;
	private JCheckBox hillShadedBox;
	private JCheckBox invertedBox;

	DisplayOptionsPanel() {
		initLayout();
	}

	private void initLayout() {
		setBorder(new EmptyBorder(11, 5, 5, 5));
		setLayout(new GridBagLayout());

		JLabel lbl = new JLabel(Messages.getString("RasterEditor_Display_Transparency_L"));
		lbl.setToolTipText(Messages.getString("RasterEditor_Display_Transparency_TT"));
		add(lbl, createConstraints(0, 0));

		createTransparencyField();
		lbl.setLabelFor(transparencyField);
		add(transparencyField, createConstraints(0, 1));
		add(Box.createHorizontalGlue(), createConstraints(0, 2));

		hillShadedBox = new JCheckBox(Messages.getString("RasterEditor_Display_HillShaded_L"));
		hillShadedBox.addActionListener(e -> fireAction(Messages.getString("RasterEditor_Action_HillShadedChanged")));
		add(hillShadedBox, createConstraints(1, 0));

		invertedBox = new JCheckBox(Messages.getString("RasterEditor_Display_Inverted_L"));
		invertedBox.addActionListener(e -> fireAction(Messages.getString("RasterEditor_Action_InvertedChanged")));
		add(invertedBox, createConstraints(2, 0));

		add(Box.createVerticalGlue(), createConstraints(3, 0));
	}

	private void createTransparencyField() {
		NumberFormat transFormat = NumberFormat.getNumberInstance();
		transFormat.setMinimumFractionDigits(0);
		transFormat.setMaximumFractionDigits(2);
		// The formatter allows at most two fraction digits and commits only values from 0 to 1;
		// the bounds are Doubles to match what the number format parses.
		NumberFormatter formatter = new NumberFormatter(transFormat);
		formatter.setMinimum(0D);
		formatter.setMaximum(1D);
		transparencyField = new JFormattedTextField(formatter);
		transparencyField.setColumns(3);
		transparencyField.addFocusListener(new TransparencyFocusListener(this));
	}

	/**
	 * Row comes first, then column; column 2 and row 3 absorb extra space, so the glue in those
	 * cells holds everything at the top left.
	 */
	private GridBagConstraints createConstraints(int y, int x) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(0, 0, 5, 0);
		c.gridy = y;
		c.gridx = x;
		c.weightx = (x == 2) ? 1d : 0d;
		c.weighty = (y == 3) ? 1d : 0d;
		return c;
	}

	/**
	 * Returns NaN for null or unparseable text. Text that Float.parseFloat rejects, like "0,5"
	 * from a decimal-comma format, is parsed with the field's locale-dependent formatter.
	 */
	private float parseTransparency(String text) {
		if (text == null) {
			return Float.NaN;
		}

		try {
			// Trying Float.parseFloat first reads back text written by setTransparency, such as
			// "0.5", whatever the locale.
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			try {
				Object value = transparencyField.getFormatter().stringToValue(text);
				// A parsed value that is not a Number also yields NaN.
				return (value instanceof Number) ? ((Number) value).floatValue() : Float.NaN;
			} catch (ParseException pe) {
				return Float.NaN;
			}
		}
	}

	void fireAction(String action) {
		// Old and new values are both null, so the event always fires and only its name carries
		// meaning.
		changeSupport.firePropertyChange(action, null, null);
	}

	public float getTransparency() {
		// Reading the text means typed but uncommitted input is already returned.
		return parseTransparency(transparencyField.getText());
	}

	public void setTransparency(float transparency) {
		// The text is in Float.toString form, for example 0.25f becomes "0.25", and skips the
		// formatter's range check.
		transparencyField.setText(String.valueOf(transparency));
	}

	public boolean isHillShaded() {
		return hillShadedBox.isSelected();
	}

	public void setHillShaded(boolean hillShaded) {
		hillShadedBox.setSelected(hillShaded);
	}

	public boolean isInverted() {
		return invertedBox.isSelected();
	}

	public void setInverted(boolean inverted) {
		invertedBox.setSelected(inverted);
	}

	public void addChangeListener(PropertyChangeListener propertyChangeListener) {
		changeSupport.addPropertyChangeListener(propertyChangeListener);
	}
}
