/*
 * Dialog for choosing the map scales at which a basin feature is drawn. The feature's limits
 * encode three choices: min Integer.MIN_VALUE with max Integer.MAX_VALUE means all scales, only
 * min at MIN_VALUE means "below" a value, and only max at MAX_VALUE means "above" it. updateFields
 * maps the limits onto the type box and value field. actionPerformed handles the "type", "set" and
 * "ok" commands, and only "ok" writes back to the feature. The constructor only stores the panel
 * and feature, so typeBox and valueField must be assigned before either method runs.
 */
package hms.map;

import hms.Messages;
import hms.gui.dsspath.ValueField;
import hms.model.basin.layer.BasinFeature;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Creates a popup for changing model element map scale ranges.
 */
public class MapScaleDialog extends JDialog implements ActionListener {
	private static Logger logger = Logger.getLogger(MapScaleDialog.class
			.getName());

	/** The Basin Map internal panel. */
	protected MapPanel mapPanel;

	/** The map scale limits */
	protected BasinFeature scaleLimits;

	JComboBox<String> typeBox;

	ValueField valueField;

	public MapScaleDialog(Dialog d, MapPanel mapPanel, BasinFeature bf) {
		super(d);
		this.mapPanel = mapPanel;
		scaleLimits = bf;
	}

	public void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * After other windows have been closed, set this dialog to match the new
	 * scale limits.
	 */
	public void updateLater() {
		// Queues MapScaleDialogInit on the event dispatch thread behind the events already
		// waiting, passing this dialog as both arguments.
		SwingUtilities.invokeLater(new MapScaleDialogInit(this, this));
	}

	/**
	 * Sets the text fields to be consistent with the current feature's scale
	 * limits.
	 */
	public void updateFields() {
		int minScale = scaleLimits.getMinScale();
		int maxScale = scaleLimits.getMaxScale();
		// Example: limits (MIN_VALUE, 5000) select "below" with 5000 in the field, and (2000,
		// MAX_VALUE) select "above" with 2000.
		if ((minScale == Integer.MIN_VALUE) && (maxScale == Integer.MAX_VALUE)) {
			typeBox.setSelectedItem(Messages.getText("MapScale_Type_All"));
			valueField.setEnabled(false);
			valueField.resetText("");
		} else if (minScale == Integer.MIN_VALUE) {
			typeBox.setSelectedItem(Messages.getText("MapScale_Type_Below"));
			valueField.setEnabled(true);
			int value = scaleLimits.getMaxScale();
			valueField.resetText(Integer.toString(value));
		} else if (maxScale == Integer.MAX_VALUE) {
			typeBox.setSelectedItem(Messages.getText("MapScale_Type_Above"));
			valueField.setEnabled(true);
			int value = scaleLimits.getMinScale();
			valueField.resetText(Integer.toString(value));
		}
	}

	/** Perform an action. */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Choosing "all" clears and disables the value field because no value applies. "Above" and
		// "below" only enable it and keep its text.
		if (e.getActionCommand().equals("type")) {
			String choice = (String) typeBox.getSelectedItem();
			if (choice.compareTo(Messages.getText("MapScale_Type_All")) == 0) {
				valueField.setEnabled(false);
				valueField.resetText("");
			} else if (choice.compareTo(Messages
					.getText("MapScale_Type_Above")) == 0) {
				valueField.setEnabled(true);
			} else if (choice.compareTo(Messages
					.getText("MapScale_Type_Below")) == 0) {
				valueField.setEnabled(true);
			}
		} else if (e.getActionCommand().equals("set")) {
			// "set" fills the field from the panel's current map scale factor, shifted by one. For
			// a factor of 2500.0, "above" writes 2499 and "below" writes 2501. The int cast drops
			// any fraction, so 2500.7 with "above" gives 2499.
			double value = mapPanel.getMapScaleFactor();
			String choice = (String) typeBox.getSelectedItem();
			if (choice.compareTo(Messages.getText("MapScale_Type_Above")) == 0) {
				value -= 1;
			} else if (choice.compareTo(Messages
					.getText("MapScale_Type_Below")) == 0) {
				value += 1;
			}
			try {
				String s = Integer.toString((int) value);
				valueField.setText(s);
			} catch (NumberFormatException ex) {
				logger.log(Level.WARNING, ex, ex::getMessage);
				valueField.setText("");
			}
		} else if (e.getActionCommand().equals("ok")) {
			// The dialog is hidden first, and "all" writes the full-range sentinels. With "below",
			// text that does not parse shows the dialog again and returns, leaving the limits
			// unchanged and the dialog undisposed.
			setVisible(false);
			String choice = (String) typeBox.getSelectedItem();
			if (choice.compareTo(Messages.getText("MapScale_Type_All")) == 0) {
				scaleLimits.setMinScale(Integer.MIN_VALUE);
				scaleLimits.setMaxScale(Integer.MAX_VALUE);
			} else if (choice
					.compareTo(Messages.getText("MapScale_Type_Above")) == 0) {
				int value = Integer.MIN_VALUE;
				try {
					value = Integer.parseInt(valueField.getText());
				} catch (NumberFormatException ex) {
					logger.log(Level.WARNING, ex, ex::getMessage);
				}
				scaleLimits.setMinScale(value);
				scaleLimits.setMaxScale(Integer.MAX_VALUE);
			} else if (choice
					.compareTo(Messages.getText("MapScale_Type_Below")) == 0) {
				int value = Integer.MAX_VALUE;
				try {
					value = Integer.parseInt(valueField.getText());
				} catch (NumberFormatException ex) {
					logger.log(Level.WARNING, ex, ex::getMessage);
					setVisible(true);
					return;
				}
				scaleLimits.setMinScale(Integer.MIN_VALUE);
				scaleLimits.setMaxScale(value);
			}
			dispose();
		}
	}
}
