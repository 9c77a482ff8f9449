/*
 * Applies the initial-condition label text, its tooltip and the initial value text computed by
 * updateInitLabel, on the event dispatch thread, unless the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;

class UpdateInitLabelsTask implements Runnable {
	
	final BasinPanel panel;
	final String initLabelText;
	final String initValueText;
	
	UpdateInitLabelsTask(BasinPanel panel, String initLabelText, String initValueText) {
		this.panel = panel;
		this.initLabelText = initLabelText;
		this.initValueText = initValueText;
	}
	
	@Override
	public void run() {
		if (panel.disposed) return;
		
		panel.initLabel.resetText(initLabelText);
		panel.initLabel.setToolTipText(Messages.getString("BBO_Init_TT"));
		panel.initValueField.updateText(initValueText);
		
		// The label text can change length with its units, so the panel is laid out again and
		// repainted.
		panel.invalidate();
		panel.validate();
		panel.repaint();
	}

}
