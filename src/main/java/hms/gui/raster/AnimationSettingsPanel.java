/*
 * Shows a frame-rate spinner and a loop check box seeded from an AnimationSettings object, and
 * reports each edit to listeners without writing it back. Every edit fires a property change whose
 * new value tells whether that control now differs from the stored setting. Only applySettings
 * copies both values into the settings object, and it saves them only when
 * AnimationSettings.getAnimationPath() is non-null.
 */
package hms.gui.raster;

import hms.Messages;
import hms.map.layer.raster.animation.AnimationSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultFormatter;

public class AnimationSettingsPanel extends JPanel {

	private final AnimationSettings animation;

	private JSpinner frameRateSpinner;
	private JCheckBox loopBox;

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public AnimationSettingsPanel(AnimationSettings settings) {
		this.animation = settings;
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setLayout(new GridBagLayout());

		JLabel frameRateLabel = new JLabel(Messages.getString("AnimationSettingsFrameRate"));
		frameRateLabel.setToolTipText(Messages.getString("AnimationSettingsFrameRateToolTip"));
		add(frameRateLabel, createConstraints(0, 0));

		createFrameRateSpinner();
		add(frameRateSpinner, createConstraints(0, 1));
		add(Box.createGlue(), createConstraints(0, 2));

		createLoopCheckBox();
		add(loopBox, createConstraints(1, 0));
		add(Box.createGlue(), createConstraints(2, 0));
	}

	private void createFrameRateSpinner() {
		// Range is 1 to 100 in steps of 1; the initial 24 is replaced at once by the stored frame
		// rate.
		frameRateSpinner = new JSpinner(new SpinnerNumberModel(24, 1, 100, 1));
		frameRateSpinner.setToolTipText(Messages.getString("AnimationSettingsFrameRateToolTip"));
		frameRateSpinner.setValue(animation.getFrameRate());

		// Committing on every valid edit makes the change listener fire while the user types, not
		// only on Enter or focus loss.
		DefaultFormatter formatter = (DefaultFormatter)
				((JFormattedTextField) frameRateSpinner.getEditor().getComponent(0)).getFormatter();
		formatter.setCommitsOnValidEdit(true);

		frameRateSpinner.addChangeListener(e -> {
			Object value = frameRateSpinner.getValue();
			if (!(value instanceof Integer)) {
				return;
			}

			// Example: stored rate 24, spinner at 30 gives true; stepping back to 24 gives false,
			// so a listener can tell whether anything is left to apply.
			boolean isFrameRateChanged = (int) value != animation.getFrameRate();
			fireApply(isFrameRateChanged);
		});
	}

	private void createLoopCheckBox() {
		loopBox = new JCheckBox(Messages.getString("AnimationSettingsLoop"));
		loopBox.setToolTipText(Messages.getString("AnimationSettingsLoopToolTip"));
		loopBox.setSelected(animation.isLoopPlay());
		loopBox.addActionListener(e -> {
			boolean isLoopPlayChanged = loopBox.isSelected() != animation.isLoopPlay();
			fireApply(isLoopPlayChanged);
		});
	}

	/**
	 * Row comes first, then column; column 2 and row 2 take all extra space, so the glue placed
	 * there keeps the controls packed at the top left.
	 */
	private GridBagConstraints createConstraints(int y, int x) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 5, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = y;
		c.gridx = x;
		c.weightx = (x == 2) ? 1d : 0d;
		c.weighty = (y == 2) ? 1d : 0d;
		return c;
	}

	private void fireApply(boolean changed) {
		// With a null old value PropertyChangeSupport fires every time, even when changed repeats
		// the last value; listeners must match the same localized property name.
		changeSupport.firePropertyChange(Messages.getString("RasterEditor_Playback_Action_Apply"), null, changed);
	}

	public void applySettings() {
		// These writes change the shared settings object even when no path exists and nothing is
		// saved.
		animation.setFrameRate((int) frameRateSpinner.getValue());
		animation.setLoopPlay(loopBox.isSelected());

		String path = AnimationSettings.getAnimationPath();
		if (path == null) {
			return;
		}

		animation.saveSettings(path);
	}

	public void addChangeListener(PropertyChangeListener propertyChangeListener) {
		changeSupport.addPropertyChangeListener(propertyChangeListener);
	}
}
